package unnamed;

import java.io.Serializable;

/**
 * Five text fields and a sequence number, kept together so the whole object can pass through Java
 * serialization.
 */
public class SerializableRecord implements Serializable {
    public String text1;
    public String text2;
    public String text3;
    public String text4;
    public String text5;
    public int sequence;

    public SerializableRecord() { }

    /**
     * sequence is not set here and stays 0 until setSequence is called.
     */
    public SerializableRecord(String text1, String text2, String text3, String text4, String text5) {
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.text4 = text4;
        this.text5 = text5;
    }

    public String getText4() {
        return text4;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setText4(String text4) {
        this.text4 = text4;
    }

    public String getText5() {
        return text5;
    }

    public void setText5(String text5) {
        this.text5 = text5;
    }

    public int getSequence() {
        return sequence;
    }

    public void setText1(String text1) {
        this.text1 = text1;
    }

    public String getText1() {
        return text1;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }

    public String getText2() {
        return text2;
    }

    public void setText3(String text3) {
        this.text3 = text3;
    }

    public String getText3() {
        return text3;
    }
}
