/*
 * Stand-in for Realm's RealmConfiguration, written from this app's calls: names the in-memory
 * store a Realm opens. The store lives only as long as the process, so it never meets an older
 * schema: schemaVersion and deleteRealmIfMigrationNeeded are accepted and have nothing to act on.
 */
package io.realm;

public class RealmConfiguration {
    private final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    /**
     * This works before Realm.init, unlike Realm's no-argument Builder, which throws until init
     * has run.
     */
    public static class Builder {
        private String name = "default.realm";

        public Builder name(String filename) {
            this.name = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}
