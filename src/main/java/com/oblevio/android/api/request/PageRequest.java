/*
 * Pages through a feed of items for the stored city; the PageType path becomes the URL path. For
 * SEARCH the page name becomes the query; for every other type it becomes a page_name filter.
 * setActualRange and setFree narrow the results before sending. getPathAlias builds a string key
 * from the type path and the page name.
 */
package com.oblevio.android.api.request;

import com.oblevio.android.api.paging.PagedResponse;

/**
 * A request getting some inventory page (events, content etc)
 */
public class PageRequest extends PagedRequest<PagedResponse.FeedItemPage> {
    private PageType type;
    private String pageName;

    public PageType getType() {
        return type;
    }

    public String getPageName() {
        return pageName;
    }

    public PageRequest(PageType type, String pageName) {
        super(PagedResponse.FeedItemPage.class, type.getPath());
        this.type = type;
        this.pageName = pageName;
        setDefaultLocation();
        putParam("expand", "place");
        if (pageName != null) {
            // SEARCH sends the name as q plus include_inactual=1; a null name adds neither
            // parameter.
            if (type.equals(PageType.SEARCH)) {
                putParam("q", pageName);
                putParam("include_inactual", 1);
            } else {
                putParam("page_name", pageName);
            }
        }
        setAuthorization(true);
    }

    /**
     * Example: type EVENTS with a null name gives /events/&page_name=null.
     */
    public String getPathAlias() {
        return String.format("/%s/&page_name=%s", type.getPath(), pageName);
    }

    /**
     * Each bound is optional; a null bound sends nothing and keeps any value set earlier.
     */
    public void setActualRange(Long start, Long end) {
        if (start != null) {
            putParam("actual_since", start);
        }
        if (end != null) {
            putParam("actual_until", end);
        }
    }

    /**
     * Three states: null removes the filter, while true or false sends is_free.
     */
    public void setFree(Boolean value) {
        if (value == null) {
            removeParam("is_free");
        } else {
            putParam("is_free", value);
        }
    }

    public enum PageType {
        MAIN {
            @Override
            public String getPath() {
                return "main";
            }
        },

        CONTENT {
            @Override
            public String getPath() {
                return "content";
            }
        },

        LISTS {
            @Override
            public String getPath() {
                return "lists";
            }
        },

        FAVORITES {
            @Override
            public String getPath() {
                return "user/favorites";
            }
        },

        EVENTS {
            @Override
            public String getPath() {
                return "events";
            }
        },

        SEARCH {
            @Override
            public String getPath() {
                return "search";
            }
        },

        FEATURED {
            @Override
            public String getPath() {
                return "events-of-the-day";
            }
        };

        public abstract String getPath();

        /**
         * Reverses getPath, e.g. "user/favorites" gives FAVORITES; any path not listed falls back
         * to MAIN.
         */
        public static PageType fromPath(String path) {
            for (PageType type : PageType.values()) {
                if (type.getPath().equals(path)) {
                    return type;
                }
            }
            return MAIN;
        }
    }
}
