package unnamed;

public class LabeledCount {
    public String label;
    public int count;

    public LabeledCount() { }

    /**
     * count starts at 0 until it is set.
     */
    public LabeledCount(String label) {
        this.label = label;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
