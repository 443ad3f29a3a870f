package com.google.android.gms.analytics.ecommerce;

/**
 * Stand-in for Google Analytics' ecommerce Product (play-services-analytics, served only by
 * Google's own repository). It keeps the values set; toString gives them for the log.
 */
public class Product {

    private String category, id, name;
    private double price;

    public Product setCategory(String category) {
        this.category = category;
        return this;
    }

    public Product setId(String id) {
        this.id = id;
        return this;
    }

    public Product setName(String name) {
        this.name = name;
        return this;
    }

    public Product setPrice(double price) {
        this.price = price;
        return this;
    }

    @Override
    public String toString() {
        return "Product{id=" + id + ", name=" + name + ", category=" + category + ", price=" + price + "}";
    }
}
