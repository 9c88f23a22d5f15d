// Stand-in for the host's API (plugin framework): only the members this add-on calls.
package com.atlassian.plugin.web.api.model;

import com.atlassian.plugin.web.api.WebItem;

/**
 * Builds a {@link WebItem}: id, label and title first, then {@link #webItem} with the section,
 * then the URL.
 */
public class WebFragmentBuilder {
    private final int weight;
    private String id;
    private String label;
    private String title;

    public WebFragmentBuilder(int weight) {
        this.weight = weight;
    }

    public WebFragmentBuilder id(String id) {
        this.id = id;
        return this;
    }

    public WebFragmentBuilder label(String label) {
        this.label = label;
        return this;
    }

    public WebFragmentBuilder title(String title) {
        this.title = title;
        return this;
    }

    public WebItemBuilder webItem(String section) {
        return new WebItemBuilder(section);
    }

    /**
     * The second stage, which takes the URL.
     */
    public class WebItemBuilder {
        private final String section;
        private String url;

        private WebItemBuilder(String section) {
            this.section = section;
        }

        public WebItemBuilder url(String url) {
            this.url = url;
            return this;
        }

        public WebItem build() {
            final String section = this.section;
            final String url = this.url;
            return new WebItem() {
                @Override public String getId() { return id; }
                @Override public int getWeight() { return weight; }
                @Override public String getLabel() { return label; }
                @Override public String getTitle() { return title; }
                @Override public String getSection() { return section; }
                @Override public String getUrl() { return url; }
            };
        }
    }
}
