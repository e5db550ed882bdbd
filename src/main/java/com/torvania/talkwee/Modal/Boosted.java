/*
 * A boosted profile's name, image, age and country, all strings set once by the constructor and
 * only read afterwards.
 */
package com.torvania.talkwee.Modal;

public class Boosted {
    String name, image, age, country;

    public Boosted(String name, String image, String age, String country) {
        this.name = name;
        this.image = image;
        this.age = age;
        this.country = country;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getAge() {
        return age;
    }

    public String getCountry() {
        return country;
    }
}
