/*
 * Immutable holder for a symbol, token and debug flag, built through the Builder returned by
 * newBuilder(). build() copies the builder's current values, so one builder can be changed and
 * built again. The constructor and getters are package-private, so only code in this package reads
 * the values.
 */
package com.norbemex.sdk;

public class InitializeParameter {

    public static class Builder {
        private String symbol = null;
        private String token = null;
        private boolean debug = false;

        Builder() {}

        public Builder setSymbolAndToken(String symbol, String token) {
            this.symbol = symbol;
            this.token = token;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public InitializeParameter build() {
            return new InitializeParameter(symbol, token, debug);
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    private final String symbol;
    private final String token;
    private final boolean debug;

    InitializeParameter(String symbol, String token, boolean debug) {
        this.symbol = symbol;
        this.token = token;
        this.debug = debug;
    }

    String getSymbol() {
        return symbol;
    }

    String getToken() {
        return token;
    }

    boolean isDebug() {
        return debug;
    }
}
