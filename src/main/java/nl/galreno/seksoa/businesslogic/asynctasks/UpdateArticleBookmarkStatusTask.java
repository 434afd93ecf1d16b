/*
 * Records whether an article is bookmarked by writing a row keyed on the article id into
 * article_preferences, with the current time as bookmark_date when bookmarked and null otherwise.
 * The database work runs in call(), and onSuccess then tells the given loader that its content
 * changed.
 */
package nl.galreno.seksoa.businesslogic.asynctasks;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.Loader;

import com.google.inject.Inject;

import java.util.Date;

import nl.galreno.seksoa.businesslogic.database.DatabaseHelper;
import nl.galreno.seksoa.businesslogic.models.Article;
import nl.galreno.seksoa.businesslogic.util.BusinessLogicHelper;

import roboguice.util.RoboAsyncTask;

/**
 * Stores the bookmark state of an article in the article preferences
 * and notifies the loader afterwards.
 */
public class UpdateArticleBookmarkStatusTask extends RoboAsyncTask<Void> {
    @Inject
    private DatabaseHelper databaseHelper;

    private Article article;

    private boolean bookmarked;

    private Loader<?> loader;

    public UpdateArticleBookmarkStatusTask(final Context context, final Loader<?> loader, final Article article, final boolean bookmarked) {
        super(context);
        this.loader = loader;
        this.article = article;
        this.bookmarked = bookmarked;
    }

    @Override
    public Void call() throws Exception {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        ContentValues values =  new ContentValues();
        values.put("_id", article.getId());
        // A null value clears the date, so unbookmarking keeps the preference row but blanks
        // bookmark_date.
        values.put("bookmark_date", bookmarked ? BusinessLogicHelper.getSQLiteDate(new Date()) : null);

        // Insert a new row, or update the existing one if it is already there
        try{
            db.insertOrThrow("article_preferences", "", values);
        } catch(SQLException e) {
            db.update("article_preferences", values, "_id" +"=?", new String[]{Integer.toString(article.getId())});
        }



        return null;
    }

    @Override
    protected void onSuccess(final Void t) throws Exception {
        // Reached only when call() returns without throwing, so a failed write leaves the loader
        // un-notified.
        loader.onContentChanged();
    }


}
