package hk.lanberel.ketradepro.marketinfo.models;

import hk.lanberel.ketradepro.marketinfo.fragments.SearchItem;

import java.util.ArrayList;

/**
 * Products found by the product search.
 */
public class SearchItems extends ArrayList<SearchItem> {
}
