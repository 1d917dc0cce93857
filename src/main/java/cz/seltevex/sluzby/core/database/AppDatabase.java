package cz.seltevex.sluzby.core.database;

/**
 * The app's local database: suggestion cache and search history. Its tables are registered in
 * AppDatabase_Database; the file is NAME + ".db".
 */
public final class AppDatabase {

    public static final String NAME = "sluzby";

    public static final int VERSION = 1;
}
