package cz.seltevex.sluzby.core.database;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

import cz.seltevex.sluzby.core.model.dao.Category_Table;
import cz.seltevex.sluzby.core.model.dao.Locality_Table;
import cz.seltevex.sluzby.core.model.dao.RegionHistory_Table;
import cz.seltevex.sluzby.core.model.dao.SearchHistory_Table;
import cz.seltevex.sluzby.core.model.dao.ServiceHistory_Table;
import cz.seltevex.sluzby.core.model.orneodao.AppColors_Table;
import cz.seltevex.sluzby.core.model.orneodao.CategoryItem_Table;
import cz.seltevex.sluzby.core.model.orneodao.HomeImage_Table;
import cz.seltevex.sluzby.core.model.orneodao.SmartMenuItem_Table;

/**
 * AppDatabase with its nine tables, registered in the holder.
 */
public final class AppDatabase_Database extends DatabaseDefinition {

    public AppDatabase_Database(DatabaseHolder holder) {
        addModelAdapter(new Category_Table(this), holder);
        addModelAdapter(new Locality_Table(this), holder);
        addModelAdapter(new RegionHistory_Table(this), holder);
        addModelAdapter(new SearchHistory_Table(this), holder);
        addModelAdapter(new ServiceHistory_Table(this), holder);
        addModelAdapter(new AppColors_Table(holder, this), holder);
        addModelAdapter(new CategoryItem_Table(this), holder);
        addModelAdapter(new HomeImage_Table(this), holder);
        addModelAdapter(new SmartMenuItem_Table(this), holder);
    }

    @Override
    public Class<?> getAssociatedDatabaseClassFile() {
        return AppDatabase.class;
    }

    @Override
    public String getDatabaseName() {
        return AppDatabase.NAME;
    }

    @Override
    public int getDatabaseVersion() {
        return AppDatabase.VERSION;
    }
}
