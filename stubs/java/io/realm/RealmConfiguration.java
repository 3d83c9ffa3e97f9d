// Stand-in for Realm (io.realm): its native library does not load on a desktop JVM, so this in-memory
// version keeps the public names and meaning of the members the app calls.
package io.realm;

/** Names one database; every Realm opened with the same path shares the same stored objects. */
public class RealmConfiguration {
    private final java.io.File directory;
    private final String name;

    private RealmConfiguration(Builder builder) {
        directory = builder.directory;
        name = builder.name;
    }

    public String getPath() {
        return new java.io.File(directory, name).getAbsolutePath();
    }

    public static class Builder {
        private final java.io.File directory;
        private String name = Realm.DEFAULT_REALM_NAME;
        private long schemaVersion;
        private boolean deleteRealmIfMigrationNeeded;

        public Builder() {
            directory = Realm.filesDir();
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            name = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            deleteRealmIfMigrationNeeded = true;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
