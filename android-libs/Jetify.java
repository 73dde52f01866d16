/*
 * Rewrites compiled classes in place so references to the old support-library packages name their
 * AndroidX packages instead. main walks each folder given as an argument, runs every .class file
 * through an ASM ClassRemapper whose Remapper sends type names and string constants through map,
 * and writes the result over the same file. Class-level annotations also go through strings, so
 * string values nested in their arrays are mapped too.
 */
import java.nio.file.*;
import java.util.stream.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * What Jetifier does for an app build: rewrites the support-library lifecycle types
 * (android.arch.lifecycle, android.support) in the given class folders to their AndroidX names, Kotlin metadata
 * strings included. Koin 2's koin-android-viewmodel and uCrop 2 are built against the support library.
 */
public class Jetify {
    /**
     * Old and new package prefixes in slash form; map derives the dotted form of each pair itself,
     * so one entry covers both spellings.
     */
    static final String[][] MAP = {
        {"android/arch/lifecycle/", "androidx/lifecycle/"},
        {"android/support/v4/app/", "androidx/fragment/app/"},
        {"android/support/v7/app/", "androidx/appcompat/app/"},
        {"android/support/v7/widget/", "androidx/appcompat/widget/"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/annotation/", "androidx/annotation/"},
    };

    static String map(String s) {
        for (String[] m : MAP) {
            // replace matches any substring, so descriptors and dotted names map as well:
            // Landroid/arch/lifecycle/ViewModel; becomes Landroidx/lifecycle/ViewModel;, and
            // android.support.v7.app.AppCompatActivity becomes
            // androidx.appcompat.app.AppCompatActivity.
            s = s.replace(m[0], m[1]).replace(m[0].replace('/', '.'), m[1].replace('/', '.'));
        }
        return s;
    }

    public static void main(String[] args) throws Exception {
        for (String dir : args) {
            // The paths are collected into a list first, so each file is overwritten only after
            // the walk has finished.
            for (Path p : Files.walk(Paths.get(dir)).filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList())) {
                ClassReader reader = new ClassReader(Files.readAllBytes(p));
                // With flags 0, stack sizes and frames are copied from the input rather than
                // recomputed, which is enough when only names change.
                ClassWriter writer = new ClassWriter(0);
                reader.accept(new ClassRemapper(writer, new Remapper() {
                    @Override public String map(String name) { return Jetify.map(name); }
                    @Override public Object mapValue(Object value) { return value instanceof String ? Jetify.map((String) value) : super.mapValue(value); }
                    // Attribute names stay as they are, so only annotation values change.
                    @Override public String mapAnnotationAttributeName(String descriptor, String name) { return name; }
                }) {
                    @Override public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        return strings(super.visitAnnotation(descriptor, visible));
                    }
                }, 0);
                Files.write(p, writer.toByteArray());
            }
        }
    }

    /**
     * Each child array or nested annotation visitor is wrapped the same way, so strings are mapped
     * at any depth.
     */
    static AnnotationVisitor strings(AnnotationVisitor av) {
        return new AnnotationVisitor(Opcodes.ASM9, av) {
            @Override public void visit(String name, Object value) { super.visit(name, value instanceof String ? map((String) value) : value); }
            @Override public AnnotationVisitor visitArray(String name) { return strings(super.visitArray(name)); }
            @Override public AnnotationVisitor visitAnnotation(String name, String descriptor) { return strings(super.visitAnnotation(name, descriptor)); }
        };
    }
}
