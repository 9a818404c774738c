/*
 * Holds one row of the parameter table as eleven text values, two int values and a row id, with
 * plain getters and setters. ParameterDbHelper fills one record per row it reads and, when saving,
 * reads a record field by field into the matching columns.
 */
package unnamed;

public class ParameterRecord {
    /**
     * value1 to value11 line up in order with COLUMN_1 to COLUMN_11 of ParameterDbHelper, that is
     * a, b, L0, x0, y0, z0, w0, k0, e0, k and muichieu.
     */
    public String value1;
    public String value2;
    public String value3;
    public String value4;
    public String value5;
    public String value6;
    public String value7;
    public String value8;
    public String value9;
    public String value10;
    public String value11;
    /**
     * Set from the parsed ID column when a row is read; saveParameter does not use it, because the
     * database assigns the ID on insert.
     */
    public int recordId;
    /**
     * intValue1 and intValue2 map to the INTEGER columns intKTT and intELip, read back with getInt
     * rather than as text.
     */
    public int intValue1;
    public int intValue2;

    public ParameterRecord() { }

    /**
     * Arguments follow the column order, value1 first, so swapping two of them stores each under
     * the other's column. recordId is not a parameter and stays 0 here, which saveParameter never
     * reads.
     */
    public ParameterRecord(String value1, String value2, String value3, String value4, String value5,
                           String value6, String value7, String value8, String value9,
                           String value10, String value11, int intValue1, int intValue2) {
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
        this.value5 = value5;
        this.value6 = value6;
        this.value7 = value7;
        this.value8 = value8;
        this.value9 = value9;
        this.value10 = value10;
        this.value11 = value11;
        this.intValue1 = intValue1;
        this.intValue2 = intValue2;
    }

    public String getValue1() {
        return value1;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public void setValue1(String value1) {
        this.value1 = value1;
    }

    public String getValue2() {
        return value2;
    }

    public void setIntValue1(int intValue1) {
        this.intValue1 = intValue1;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    public String getValue3() {
        return value3;
    }

    public void setIntValue2(int intValue2) {
        this.intValue2 = intValue2;
    }

    public void setValue3(String value3) {
        this.value3 = value3;
    }

    public String getValue4() {
        return value4;
    }

    public void setValue4(String value4) {
        this.value4 = value4;
    }

    public String getValue5() {
        return value5;
    }

    public void setValue5(String value5) {
        this.value5 = value5;
    }

    public String getValue6() {
        return value6;
    }

    public void setValue6(String value6) {
        this.value6 = value6;
    }

    public String getValue7() {
        return value7;
    }

    public void setValue7(String value7) {
        this.value7 = value7;
    }

    public String getValue8() {
        return value8;
    }

    public void setValue8(String value8) {
        this.value8 = value8;
    }

    public String getValue9() {
        return value9;
    }

    public void setValue9(String value9) {
        this.value9 = value9;
    }

    public String getValue10() {
        return value10;
    }

    public void setValue10(String value10) {
        this.value10 = value10;
    }

    public String getValue11() {
        return value11;
    }

    public void setValue11(String value11) {
        this.value11 = value11;
    }

    public int getIntValue1() {
        return intValue1;
    }

    public int getIntValue2() {
        return intValue2;
    }
}
