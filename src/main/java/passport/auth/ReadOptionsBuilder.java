/*
 * Builds ReadOptions by copying a starting set of options and changing check flags through chained
 * setters. getOptions hands out a fresh copy, so neither the options passed in nor any returned
 * instance shares state with the builder.
 */
package passport.auth;

public class ReadOptionsBuilder {

    private final ReadOptions options;

    public ReadOptionsBuilder() {
        this(new ReadOptions());
    }

    public ReadOptionsBuilder(ReadOptions options) {
        this.options = new ReadOptions(options);
    }

    public ReadOptions getOptions() {
        return new ReadOptions(options);
    }

    public ReadOptionsBuilder setCertificateChecked(boolean checked) {
        options.setCertificateChecked(checked);
        return this;
    }

    public ReadOptionsBuilder setChipChecked(boolean checked) {
        options.setChipChecked(checked);
        return this;
    }

    public ReadOptionsBuilder setSignatureChecked(boolean checked) {
        options.setSignatureChecked(checked);
        return this;
    }
}
