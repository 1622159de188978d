package hk.com.lanberel.xml.model;

/**
 * One row of a key/value list: key, title, value and how the row shows ("text", "input",
 * "password" or "hidden"); hidden holds an extra value that is not shown (e.g. the contract size).
 */
public class KeyValueInputListEntryModel {

	public String key;
	public String title;
	public String value;
	public String type = "text";
	public String hidden;

	public KeyValueInputListEntryModel(String key, String title, String value, String type) {
		this.key = key;
		this.title = title;
		this.value = value;
		this.type = type;
	}
}
