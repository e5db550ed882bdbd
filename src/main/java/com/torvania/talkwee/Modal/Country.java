/*
 * A country's name, code and flag resource; toString gives the name, which ArrayAdapter shows.
 */
package com.torvania.talkwee.Modal;

public class Country {
    String name, code;
    int flag;

    public Country(String name, String code, int flag) {
        this.name = name;
        this.code = code;
        this.flag = flag;
    }

    @Override
    public String toString() {
        return name;
    }
}
