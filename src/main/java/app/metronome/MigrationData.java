/*
 * Carries 21 optional settings values across the channel and converts them to and from one flat
 * list. Values enter in one of two ways. Builder collects them, and build() copies every field
 * into a new instance. fromList reads a decoded list by index. toList writes the same fields back
 * in that same index order, and that order is the contract between writer and reader. With a
 * private constructor and only getters, an instance keeps the values it was given.
 */
package app.metronome;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * 旧版设置迁移数据
 * <p>
 *   功能说明：
 *   原生版本保存的节拍器设置（用户、拍号、速度、音色、计时器、已存节奏、播放次数等），
 *   由 SettingsFetcher 收集后经 MigrationApi 交给 Dart 端。每个字段都可为 null（未设置）。
 *   在通道上以 toList() 的列表按字段顺序传输。
 * </p>
 */
public final class MigrationData {
    /**
     * Declaration order has no effect on the wire. The indices used in toList and fromList decide
     * the layout, from userEntity at 0 to codeStartTime at 20.
     */
    private @Nullable String userEntity;
    private @Nullable Long beats;
    private @Nullable Long notes;
    private @Nullable Long unit;
    private @Nullable Long speed;
    private @Nullable String soundConfig;
    private @Nullable Boolean enableStressed;
    private @Nullable Boolean shake;
    private @Nullable Boolean flightLight;
    private @Nullable Long customTime;
    private @Nullable Long pagePosition;
    private @Nullable Boolean timerEnabled;
    private @Nullable Long timerDuration;
    private @Nullable Long timerElapsed;
    private @Nullable String savedTempoConfigs;
    private @Nullable Long saveTempoConfigNum;
    private @Nullable Boolean playing;
    private @Nullable Long playNumber;
    private @Nullable Long lastPlayNumber;
    private @Nullable Boolean vipPlayed;
    private @Nullable Long codeStartTime;

    /** Only the Builder and fromList create instances. */
    private MigrationData() {}

    /**
     * Each getter returns its field untouched. Null means one of two things: the matching Builder
     * setter was never called or was given null, or the decoded list held null at that index.
     * Callers must treat every value as optional.
     */
    @Nullable
    public String getUserEntity() {
        return userEntity;
    }

    @Nullable
    public Long getBeats() {
        return beats;
    }

    @Nullable
    public Long getNotes() {
        return notes;
    }

    @Nullable
    public Long getUnit() {
        return unit;
    }

    @Nullable
    public Long getSpeed() {
        return speed;
    }

    @Nullable
    public String getSoundConfig() {
        return soundConfig;
    }

    @Nullable
    public Boolean getEnableStressed() {
        return enableStressed;
    }

    @Nullable
    public Boolean getShake() {
        return shake;
    }

    @Nullable
    public Boolean getFlightLight() {
        return flightLight;
    }

    @Nullable
    public Long getCustomTime() {
        return customTime;
    }

    @Nullable
    public Long getPagePosition() {
        return pagePosition;
    }

    @Nullable
    public Boolean getTimerEnabled() {
        return timerEnabled;
    }

    @Nullable
    public Long getTimerDuration() {
        return timerDuration;
    }

    @Nullable
    public Long getTimerElapsed() {
        return timerElapsed;
    }

    @Nullable
    public String getSavedTempoConfigs() {
        return savedTempoConfigs;
    }

    @Nullable
    public Long getSaveTempoConfigNum() {
        return saveTempoConfigNum;
    }

    @Nullable
    public Boolean getPlaying() {
        return playing;
    }

    @Nullable
    public Long getPlayNumber() {
        return playNumber;
    }

    @Nullable
    public Long getLastPlayNumber() {
        return lastPlayNumber;
    }

    @Nullable
    public Boolean getVipPlayed() {
        return vipPlayed;
    }

    @Nullable
    public Long getCodeStartTime() {
        return codeStartTime;
    }

    /**
     * 迁移数据构建器。未调用的 setter 对应的字段保持 null。
     */
    public static final class Builder {
        /**
         * Mirrors the outer fields one for one, and all of them start as null. build() reads them
         * at the moment it is called.
         */
        private @Nullable String userEntity;
        private @Nullable Long beats;
        private @Nullable Long notes;
        private @Nullable Long unit;
        private @Nullable Long speed;
        private @Nullable String soundConfig;
        private @Nullable Boolean enableStressed;
        private @Nullable Boolean shake;
        private @Nullable Boolean flightLight;
        private @Nullable Long customTime;
        private @Nullable Long pagePosition;
        private @Nullable Boolean timerEnabled;
        private @Nullable Long timerDuration;
        private @Nullable Long timerElapsed;
        private @Nullable String savedTempoConfigs;
        private @Nullable Long saveTempoConfigNum;
        private @Nullable Boolean playing;
        private @Nullable Long playNumber;
        private @Nullable Long lastPlayNumber;
        private @Nullable Boolean vipPlayed;
        private @Nullable Long codeStartTime;

        /**
         * Every setter overwrites the previous value and returns the same Builder for chaining.
         * setUserEntity(a).setUserEntity(b) keeps b, and passing null clears a value set earlier.
         */
        @NonNull
        public Builder setUserEntity(@Nullable String setterArg) {
            this.userEntity = setterArg;
            return this;
        }

        @NonNull
        public Builder setBeats(@Nullable Long setterArg) {
            this.beats = setterArg;
            return this;
        }

        @NonNull
        public Builder setNotes(@Nullable Long setterArg) {
            this.notes = setterArg;
            return this;
        }

        @NonNull
        public Builder setUnit(@Nullable Long setterArg) {
            this.unit = setterArg;
            return this;
        }

        @NonNull
        public Builder setSpeed(@Nullable Long setterArg) {
            this.speed = setterArg;
            return this;
        }

        @NonNull
        public Builder setSoundConfig(@Nullable String setterArg) {
            this.soundConfig = setterArg;
            return this;
        }

        @NonNull
        public Builder setEnableStressed(@Nullable Boolean setterArg) {
            this.enableStressed = setterArg;
            return this;
        }

        @NonNull
        public Builder setShake(@Nullable Boolean setterArg) {
            this.shake = setterArg;
            return this;
        }

        @NonNull
        public Builder setFlightLight(@Nullable Boolean setterArg) {
            this.flightLight = setterArg;
            return this;
        }

        @NonNull
        public Builder setCustomTime(@Nullable Long setterArg) {
            this.customTime = setterArg;
            return this;
        }

        @NonNull
        public Builder setPagePosition(@Nullable Long setterArg) {
            this.pagePosition = setterArg;
            return this;
        }

        @NonNull
        public Builder setTimerEnabled(@Nullable Boolean setterArg) {
            this.timerEnabled = setterArg;
            return this;
        }

        @NonNull
        public Builder setTimerDuration(@Nullable Long setterArg) {
            this.timerDuration = setterArg;
            return this;
        }

        @NonNull
        public Builder setTimerElapsed(@Nullable Long setterArg) {
            this.timerElapsed = setterArg;
            return this;
        }

        @NonNull
        public Builder setSavedTempoConfigs(@Nullable String setterArg) {
            this.savedTempoConfigs = setterArg;
            return this;
        }

        @NonNull
        public Builder setSaveTempoConfigNum(@Nullable Long setterArg) {
            this.saveTempoConfigNum = setterArg;
            return this;
        }

        @NonNull
        public Builder setPlaying(@Nullable Boolean setterArg) {
            this.playing = setterArg;
            return this;
        }

        @NonNull
        public Builder setPlayNumber(@Nullable Long setterArg) {
            this.playNumber = setterArg;
            return this;
        }

        @NonNull
        public Builder setLastPlayNumber(@Nullable Long setterArg) {
            this.lastPlayNumber = setterArg;
            return this;
        }

        @NonNull
        public Builder setVipPlayed(@Nullable Boolean setterArg) {
            this.vipPlayed = setterArg;
            return this;
        }

        @NonNull
        public Builder setCodeStartTime(@Nullable Long setterArg) {
            this.codeStartTime = setterArg;
            return this;
        }

        /**
         * Each call makes a new MigrationData from the current builder state. The builder can be
         * changed and built again without altering objects it already produced.
         */
        @NonNull
        public MigrationData build() {
            MigrationData data = new MigrationData();
            data.userEntity = userEntity;
            data.beats = beats;
            data.notes = notes;
            data.unit = unit;
            data.speed = speed;
            data.soundConfig = soundConfig;
            data.enableStressed = enableStressed;
            data.shake = shake;
            data.flightLight = flightLight;
            data.customTime = customTime;
            data.pagePosition = pagePosition;
            data.timerEnabled = timerEnabled;
            data.timerDuration = timerDuration;
            data.timerElapsed = timerElapsed;
            data.savedTempoConfigs = savedTempoConfigs;
            data.saveTempoConfigNum = saveTempoConfigNum;
            data.playing = playing;
            data.playNumber = playNumber;
            data.lastPlayNumber = lastPlayNumber;
            data.vipPlayed = vipPlayed;
            data.codeStartTime = codeStartTime;
            return data;
        }
    }

    @NonNull
    ArrayList<Object> toList() {
        // Capacity 21 equals the field count. The add order below is the layout that fromList
        // reads back by position. A new field should be added last here and read at index 21 in
        // fromList. Inserting one before speed would instead move speed from index 4 to 5 and
        // shift every later index on both sides.
        ArrayList<Object> list = new ArrayList<>(21);
        list.add(userEntity);
        list.add(beats);
        list.add(notes);
        list.add(unit);
        list.add(speed);
        list.add(soundConfig);
        list.add(enableStressed);
        list.add(shake);
        list.add(flightLight);
        list.add(customTime);
        list.add(pagePosition);
        list.add(timerEnabled);
        list.add(timerDuration);
        list.add(timerElapsed);
        list.add(savedTempoConfigs);
        list.add(saveTempoConfigNum);
        list.add(playing);
        list.add(playNumber);
        list.add(lastPlayNumber);
        list.add(vipPlayed);
        list.add(codeStartTime);
        return list;
    }

    /**
     * Reads the fields in toList() order. Numbers may arrive as Integer (small values are written
     * as int32), so each Long field is read as a Number.
     */
    @NonNull
    static MigrationData fromList(@NonNull ArrayList<Object> list) {
        // Built directly with the private constructor instead of the Builder, filling each field
        // from its index.
        MigrationData data = new MigrationData();
        // No field is defaulted. A list shorter than 21 items throws IndexOutOfBoundsException at
        // the first missing index. A value of the wrong type, such as a Long at index 0, throws
        // ClassCastException.
        data.userEntity = (String) list.get(0);
        // A decoded 120 can arrive as Integer 120, and toLong turns it into Long 120; a null stays
        // null.
        data.beats = toLong(list.get(1));
        data.notes = toLong(list.get(2));
        data.unit = toLong(list.get(3));
        data.speed = toLong(list.get(4));
        data.soundConfig = (String) list.get(5);
        // Boolean and String fields are cast directly, so they become null when the list holds
        // null at that index.
        data.enableStressed = (Boolean) list.get(6);
        data.shake = (Boolean) list.get(7);
        data.flightLight = (Boolean) list.get(8);
        data.customTime = toLong(list.get(9));
        data.pagePosition = toLong(list.get(10));
        data.timerEnabled = (Boolean) list.get(11);
        data.timerDuration = toLong(list.get(12));
        data.timerElapsed = toLong(list.get(13));
        data.savedTempoConfigs = (String) list.get(14);
        data.saveTempoConfigNum = toLong(list.get(15));
        data.playing = (Boolean) list.get(16);
        data.playNumber = toLong(list.get(17));
        data.lastPlayNumber = toLong(list.get(18));
        data.vipPlayed = (Boolean) list.get(19);
        // Index 20 is the last one read, so any items past it are ignored.
        data.codeStartTime = toLong(list.get(20));
        return data;
    }

    @Nullable
    private static Long toLong(@Nullable Object value) {
        // Casting to Number accepts Integer and Long alike. longValue() on a Double truncates, so
        // 1.9 would become 1.
        return value == null ? null : ((Number) value).longValue();
    }
}
