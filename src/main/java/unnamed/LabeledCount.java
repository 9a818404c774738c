/*
 * Pairs a text label with an int id; the label comes from the constructor or setLabel, and the id
 * only from setId.
 */
package unnamed;

public class LabeledCount {
    public String label;
    public int id;

    public LabeledCount() { }

    /**
     * id starts at 0 until it is set.
     */
    public LabeledCount(String label) {
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
