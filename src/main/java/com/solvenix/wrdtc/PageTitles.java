/*
 * Maps a page id to its breadcrumb title: 500 selection, 501 summary, any other id "No page".
 */
package com.solvenix.wrdtc;

/**
 * used for page navigation (breadcrumbs)
 */
public abstract class PageTitles {
    static String pageTitle(int pageId) {
        switch (pageId) {
            case 500:
                return "DTC selection";
            case 501:
                return  "DTC summary";
            default:
                return "No page";
        }

    }
}
