/*
 * Concrete NamedBase made through its nested Builder, whose build hands the builder's name to the
 * private constructor.
 */
package app.model;

import app.scan.ConfigSource;

public class NamedItem extends NamedBase {

    private NamedItem(Builder builder) {
        super(builder.name, null);
    }

    public static class Builder {
        String name;

        public Builder(ConfigSource config) {
            throw null;
        }

        public NamedItem build() {
            return new NamedItem(this);
        }

    }

}
