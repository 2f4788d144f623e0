package app.query;

import selection.SelectionArgs;

import util.Assertions;

/* Selects the rows whose url is LIKE the given pattern. */
public class UrlPatternSelection extends SelectionArgs {

    private final String pattern;

    /**
     * Creates a new {@link UrlPatternSelection} for the given url pattern.
     *
     * @param pattern must not be {@literal null}.
     */
    public UrlPatternSelection(String pattern) {

        Assertions.notNull(pattern, "Pattern must not be null!");

        this.pattern = pattern;
    }

    @Override
    public String[] getSelectionArgs() {
        // Bound as an argument, yet % and _ in the pattern still act as LIKE wildcards.
        return new String[]{pattern};
    }

    @Override
    public String getSelection() {
        return "url LIKE ?";
    }
}
