package model;

/** A favourite list: its id, name, colour (a Theme colour) and image name. */
public class Item {

    private final int id;
    private final String name;
    /**
     * Should match a Theme colour. Any other value, null included, gives the BLUE theme.
     */
    private final String color;
    private final String image;

    public Item(int id, String name, String color, String image) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public String getImage() {
        return image;
    }

    @Override
    public String toString() {
        // The name, which list rows show.
        return name;
    }
}
