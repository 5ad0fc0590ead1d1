/*
 * Plain data holders for a calibration record: Info carries the text identity fields and Params
 * the integer settings, both as nested subclasses of a Record that has no members of its own.
 * Fields are public and the accessors only read or assign them, so nothing checks a value when it
 * is set; NfcFileHelper.writeRecord reads them through the getters to build a file, and
 * checkFormat applies the range rules only when that file is checked.
 */
package com.gz.atnfc.calibration;

public class Record {

    public static class Info extends Record {
        /**
         * personalId and fileName start as ""; productCode, serialNumber and productId start as
         * null until they are set.
         */
        public String productCode, serialNumber, productId, personalId = "", fileName = "";
        public boolean ready = false;

        public String getProductCode() {
            return productCode;
        }

        public void setProductCode(String productCode) {
            this.productCode = productCode;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getPersonalId() {
            return personalId;
        }

        public void setPersonalId(String personalId) {
            this.personalId = personalId;
        }
    }

    public static class Params extends Record {
        /**
         * sensorType and rangeIndex must stay consistent (see decodeIndexPair) or checkFormat
         * rejects the saved file. validateParams uses rangeIndex as an index into resource arrays,
         * so it must stay within their bounds.
         */
        public int burnOut,
                   filter,
                   coldJunction,
                   wire,
                   faultOut,
                   sensorType,
                   rangeIndex,
                   minLevel,
                   maxLevel,
                   rangeMin,
                   rangeMax,
                   point2Offset,
                   calibrationMethod,
                   tableSize,
                   crc,
                   gain,
                   offset,
                   decimals,
                   point1,
                   point2,
                   point1Offset;

        public int getBurnOut() {
            return burnOut;
        }
        
        public void setBurnOut(int burnOut) {
            this.burnOut = burnOut;
        }

        public int getFilter() {
            return filter;
        }
        public void setFilter(int filter) {
            this.filter = filter;
        }

        public int getColdJunction() {
            return coldJunction;
        }
        public void setColdJunction(int coldJunction) {
            this.coldJunction = coldJunction;
        }

        public int getWire() {
            return wire;
        }
        public void setWire(int wire) {
            this.wire = wire;
        }

        public int getFaultOut() {
            return faultOut;
        }
        public void setFaultOut(int faultOut) {
            this.faultOut = faultOut;
        }

        public void setSensorType(int sensorType) {
            this.sensorType = sensorType;
        }
        public int getSensorType() {
            return sensorType;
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

        public int getGain() {
            return gain;
        }

        public void setCalibrationMethod(int calibrationMethod) {
            this.calibrationMethod = calibrationMethod;
        }

        public int getOffset() {
            return offset;
        }

        public void setTableSize(int tableSize) {
            this.tableSize = tableSize;
        }

        public int getCalibrationMethod() {
            return calibrationMethod;
        }

        public void setCrc(int crc) {
            this.crc = crc;
        }

        public int getTableSize() {
            return tableSize;
        }

        public void setGain(int gain) {
            this.gain = gain;
        }

        public int getDecimals() {
            return decimals;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public int getPoint1() {
            return point1;
        }

        public void setDecimals(int decimals) {
            this.decimals = decimals;
        }

        public int getPoint2() {
            return point2;
        }

        public void setPoint1(int point1) {
            this.point1 = point1;
        }

        public int getPoint1Offset() {
            return point1Offset;
        }

        public void setPoint2(int point2) {
            this.point2 = point2;
        }

        public int getPoint2Offset() {
            return point2Offset;
        }

        public void setPoint1Offset(int point1Offset) {
            this.point1Offset = point1Offset;
        }

        public void setPoint2Offset(int point2Offset) {
            this.point2Offset = point2Offset;
        }
    }
}
