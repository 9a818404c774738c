package unnamed;

import java.io.Serializable;

/**
 * Five text fields and an id number, kept together so the whole object can pass through Java
 * serialization.
 */
public class SerializableRecord implements Serializable {
    public String coordB;
    public String coordL;
    public String coordH;
    public String coordX;
    public String coordY;
    public int id;

    public SerializableRecord() { }

    /**
     * id is not set here and stays 0 until setId is called.
     */
    public SerializableRecord(String coordB, String coordL, String coordH, String coordX, String coordY) {
        this.coordB = coordB;
        this.coordL = coordL;
        this.coordH = coordH;
        this.coordX = coordX;
        this.coordY = coordY;
    }

    public String getX() {
        return coordX;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCoordX(String coordX) {
        this.coordX = coordX;
    }

    public String getY() {
        return coordY;
    }

    public void setCoordY(String coordY) {
        this.coordY = coordY;
    }

    public int getId() {
        return id;
    }

    public void setCoordB(String coordB) {
        this.coordB = coordB;
    }

    public String getLatitude() {
        return coordB;
    }

    public void setCoordL(String coordL) {
        this.coordL = coordL;
    }

    public String getLongitude() {
        return coordL;
    }

    public void setCoordH(String coordH) {
        this.coordH = coordH;
    }

    public String getHeight() {
        return coordH;
    }
}
