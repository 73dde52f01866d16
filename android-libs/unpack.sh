#!/bin/bash
# Unpacks each AAR: its classes.jar into target/classes (one class-path entry), its res for aapt.
# Debian's aapt (API 29) needs two rewrites of the AAR values: <id name="x"/> as <item type="id">,
# and no format="..." on android: attributes inside styleables.
set -e
cd target
mkdir -p classes
for f in aar/*.aar; do
  d=aar/$(basename "$f" .aar)
  rm -rf "$d"; unzip -qo "$f" -d "$d"
  if [ -f "$d/classes.jar" ] && [ "$d" != aar/monitor ]; then (cd classes && unzip -qo "../$d/classes.jar" -x 'META-INF/*.MF' >/dev/null 2>&1 || true); fi
done
# Koin 2's viewmodel AAR and uCrop are built on the support library; rename their types as Jetifier would.
M=~/.m2/repository/org/ow2/asm
java -cp $M/asm/9.5/asm-9.5.jar:$M/asm-commons/9.5/asm-commons-9.5.jar ../Jetify.java classes/org/koin classes/com/yalantis
sed -i 's#android.support.v7.widget.Toolbar#androidx.appcompat.widget.Toolbar#' aar/ucrop/res/layout/*.xml
for x in aar/*/res/values*/*.xml; do
  [ -f "$x" ] || continue
  sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g; s#<attr format="[^"]*" (name="android:)#<attr \1#g' "$x"
done
