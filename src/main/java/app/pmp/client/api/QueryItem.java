package app.pmp.client.api;

/** One topic of a subscribe or query request and the field ids wanted, comma separated. */
public class QueryItem {
    private String topicName;
    private String fileds = "";
    private int dayNumber;
    private int pageNumber;

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getFileds() {
        return fileds;
    }

    public void setFileds(String fileds) {
        this.fileds = fileds;
    }

    public int getDayNumber() {
        return dayNumber;
    }

    public int getPageNumber() {
        return pageNumber;
    }
}
