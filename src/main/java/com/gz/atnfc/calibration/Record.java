package com.gz.atnfc.calibration;

public class Record {

    /**
     * Plain holder with public fields. The getters and setters add no checks.
     */
    public static class Info extends Record {
        /**
         * Checksum and comment start as ""; name, note and data start as null until they are set.
         */
        public String name, note, data, checksum = "", comment = "";
        public boolean ready = false;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public String getChecksum() {
            return checksum;
        }

        public void setChecksum(String checksum) {
            this.checksum = checksum;
        }
    }

    /**
     * Plain holder of public int fields, all starting at 0. The file line order is set by
     * writeRecord, not by the order of the fields here.
     */
    public static class Params extends Record {
        /**
         * gainCode and rangeIndex must stay consistent (see decodeIndexPair) or checkFormat
         * rejects the saved file. validateParams uses rangeIndex as an index into resource arrays,
         * so it must stay within their bounds.
         */
        public int mode,
                   gain,
                   offset,
                   wire,
                   pulses,
                   gainCode,
                   rangeIndex,
                   minLevel,
                   maxLevel,
                   rangeMin,
                   rangeMax,
                   limit,
                   sampleCount,
                   scale,
                   bias,
                   divisor,
                   threshold,
                   timeout,
                   retries,
                   sampleRate,
                   window;

        public int getMode() {
            return mode;
        }
        
        public void setMode(int mode) {
            this.mode = mode;
        }

        public int getGain() {
            return gain;
        }
        public void setGain(int gain) {
            this.gain = gain;
        }

        public int getOffset() {
            return offset;
        }
        public void setOffset(int offset) {
            this.offset = offset;
        }

        public int getWire() {
            return wire;
        }
        public void setWire(int wire) {
            this.wire = wire;
        }

        public int getPulses() {
            return pulses;
        }
        public void setPulses(int pulses) {
            this.pulses = pulses;
        }

        public void setGainCode(int gainCode) {
            this.gainCode = gainCode;
        }
        public int getGainCode() {
            return gainCode;
        }

        public void setRangeIndex(int rangeIndex) {
            this.rangeIndex = rangeIndex;
        }
        public int getRangeIndex() {
            return rangeIndex;
        }

        public int getMinLevel() {
            return minLevel;
        }
        public void setMinLevel(int minLevel) {
            this.minLevel = minLevel;
        }

        public int getMaxLevel() {
            return maxLevel;
        }
        public void setMaxLevel(int maxLevel) {
            this.maxLevel = maxLevel;
        }

        public int getRangeMin() {
            return rangeMin;
        }
        public void setRangeMin(int rangeMin) {
            this.rangeMin = rangeMin;
        }

        public int getRangeMax() {
            return rangeMax;
        }
        public void setRangeMax(int rangeMax) {
            this.rangeMax = rangeMax;
        }

        public int getDivisor() {
            return divisor;
        }

        public void setSampleCount(int sampleCount) {
            this.sampleCount = sampleCount;
        }

        public int getThreshold() {
            return threshold;
        }

        public void setScale(int scale) {
            this.scale = scale;
        }

        public int getSampleCount() {
            return sampleCount;
        }

        public void setBias(int bias) {
            this.bias = bias;
        }

        public int getScale() {
            return scale;
        }

        public void setDivisor(int divisor) {
            this.divisor = divisor;
        }

        public int getTimeout() {
            return timeout;
        }

        public void setThreshold(int threshold) {
            this.threshold = threshold;
        }

        public int getRetries() {
            return retries;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public void setRetries(int retries) {
            this.retries = retries;
        }

        public int getWindow() {
            return window;
        }

        public void setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
        }

        public int getLimit() {
            return limit;
        }

        public void setWindow(int window) {
            this.window = window;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }
    }
}
