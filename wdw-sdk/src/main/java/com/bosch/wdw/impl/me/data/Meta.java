package com.bosch.wdw.impl.me.data;

/**
 * How long a message lasts (seconds), how far it reaches (meters) and the heading tolerance
 * (degrees).
 */
public final class Meta {

    private final int lifetime;
    private final int radius;
    private final int headingRelevance;

    public Meta(final int lifetime, final int radius, final int headingRelevance) {
        this.lifetime = lifetime;
        this.radius = radius;
        this.headingRelevance = headingRelevance;
    }

    public int getLifetime() {
        return lifetime;
    }

    public int getRadius() {
        return radius;
    }

    public int getHeadingRelevance() {
        return headingRelevance;
    }

    @Override
    public String toString() {
        return "Meta{" + "lifetime=" + lifetime + ", radius=" + radius + ", headingRelevance=" + headingRelevance + '}';
    }
}
