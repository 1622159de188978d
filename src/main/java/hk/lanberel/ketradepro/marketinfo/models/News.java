package hk.lanberel.ketradepro.marketinfo.models;

/**
 * A news headline; story holds the HTML text or the URL of the full item.
 */
public class News {
    private String id = "";
    private String title = "";
    private String date = "";
    private String story = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStory() {
        return story;
    }

    public void setStory(String story) {
        this.story = story;
    }
}
