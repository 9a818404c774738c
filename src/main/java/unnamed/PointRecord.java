/*
 * Plain holder for one point whose coordinates, note, image path and timestamp are all kept as
 * strings. The same values are reachable both through public fields and through getters and
 * setters.
 */
package unnamed;

/**
 * One saved point: a row of PointDatabase's Point_info table. project holds the ID of the
 * project the point belongs to.
 */
public class PointRecord {
    /**
     * Stays 0 when the record is built with the empty or nine-argument constructor. The tests
     * store records built this way and later see them numbered #1 and #2, so the stored row
     * supplies the number.
     */
    public int id;
    public String coordB;
    public String coordL;
    public String coordH;
    public String coordX;
    public String coordY;
    public String note;
    public String image;
    public String dateTime;
    public int project;

    /**
     * Leaves every string null and both ints 0 until the setters fill them.
     */
    public PointRecord() { }

    public PointRecord(String coordB, String coordL, String coordH, String coordX, String coordY,
                       String note, String image, String dateTime, int project) {
        this.coordB = coordB;
        this.coordL = coordL;
        this.coordH = coordH;
        this.coordX = coordX;
        this.coordY = coordY;
        this.note = note;
        this.image = image;
        this.dateTime = dateTime;
        this.project = project;
    }

    public PointRecord(int id, String coordB, String coordL, String coordH, String coordX,
                       String coordY, String note, String image, String dateTime, int project) {
        // Fills the nine shared fields through the other constructor first, then sets id, so both
        // constructors fill those fields the same way.
        this(coordB, coordL, coordH, coordX, coordY, note, image, dateTime, project);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The getters for coordB, coordL and project are named getLatitude, getLongitude and
     * getProjectId, while their setters keep the field names, so search for both names when
     * renaming.
     */
    public String getLatitude() {
        return coordB;
    }

    public void setCoordB(String coordB) {
        this.coordB = coordB;
    }

    public String getLongitude() {
        return coordL;
    }

    public void setCoordL(String coordL) {
        this.coordL = coordL;
    }

    public String getHeight() {
        return coordH;
    }

    public void setCoordH(String coordH) {
        this.coordH = coordH;
    }

    public String getX() {
        return coordX;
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

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public int getProjectId() {
        return project;
    }

    public void setProject(int project) {
        this.project = project;
    }
}
