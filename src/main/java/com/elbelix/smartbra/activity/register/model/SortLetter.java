/*
 * Mutable bean that adds a sort letter to a country's name and code. All three fields start null
 * and are filled through setters.
 */
package com.elbelix.smartbra.activity.register.model;

/**
 * 国家列表项：名称、区号和拼音首字母 ("A"-"Z", "#" for others)
 */
public class SortLetter {

    private String countryName;
    private String countryCode;
    private String sortLetters;

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    /**
     * Must be set before display, since the adapter calls equals on this value to place section
     * headers.
     */
    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
