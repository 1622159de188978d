package hk.lanberel.ketradepro.marketinfo.models;

import java.util.ArrayList;

/**
 * A page of news items; the detail request returns a list of one.
 */
public class Newses extends ArrayList<News> {
}
