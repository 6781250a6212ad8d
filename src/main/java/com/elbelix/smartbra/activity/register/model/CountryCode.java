/*
 * Immutable pair of a country name and its dial code, set in the constructor and only read
 * afterwards.
 */
package com.elbelix.smartbra.activity.register.model;

/**
 * 国家名称和区号 (one line of R.array.country_code_list_ch: "name*code")
 */
public class CountryCode {

    private String countryName;
    private String countryCode;

    public CountryCode(String countryName, String countryCode) {
        this.countryName = countryName;
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
