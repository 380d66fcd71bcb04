// Stand-in for the maker's plant-recognition client (com.tld.company, not published): one
// candidate of a recognition, its name, description and score (0..1). "非植物" names a picture
// that shows no plant.
package com.tld.company.bean;

public class HblFlowerInfo {
    private final String name;
    private final String description;
    private final double score;

    public HblFlowerInfo(String name, String description, double score) {
        this.name = name;
        this.description = description;
        this.score = score;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public double getScore() {
        return score;
    }
}
