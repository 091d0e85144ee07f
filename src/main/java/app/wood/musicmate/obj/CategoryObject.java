package app.wood.musicmate.obj;

/**
 * A genre of the genre page; its name is the search query for its tracks.
 */
public class CategoryObject {

    private final String name;

    public CategoryObject(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
