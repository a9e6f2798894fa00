/*
 * Holds one vocabulary category's fixed attributes plus optional per-level labels, and offers
 * static lookups over category lists and a background loader. CategoryHelper.loadAll starts a
 * LoadCategoriesTask that reads the categories from the WordRepository singleton. The task reports
 * progress 10/100 and then 100/100 to a CategoryListener, and passes the list to onLoaded or the
 * exception to onError. The lookup helpers scan a list from the start and return the first match,
 * or null or -1 when nothing matches.
 */
package unnamed;

import android.util.SparseArray;

import java.util.List;

/**
 * Represents one category (i.e. a set of levels) in the vocabulary trainer categories
 */
public class Category {
    public final int id;
    public final String name;
    public final String label;
    public final int size;
    public final boolean enabled;
    /**
     * Stays null until setLabels is called, so getLabel must handle that case.
     */
    private SparseArray<String> labels;
    public final String extra;
    public final String description;
    private final int rank;
    public final boolean hidden;
    public Category(int id, String name, String label, int rank, int size, boolean enabled,
            String extra, String description, boolean hidden) {
        this.id = id;
        this.name = name;
        this.label = label;
        this.rank = rank;
        this.size = size;
        this.enabled = enabled;
        this.labels = null;
        this.extra = extra;
        this.description = description;
        this.hidden = hidden;
    }

    @Override
    public String toString() { return this.label; };

    public void setLabels(SparseArray<String> labels) { this.labels = labels; }

    /**
     * Returns the label stored for this level, or null when no labels were set or the level has no
     * entry, since SparseArray.get yields null for a missing key.
     */
    public String getLabel(int level) {
        if (this.labels == null) { return null; }
        return this.labels.get(level);
    }


    public static final class CategoryHelper {

        /**
         * Loads every category off the caller's thread; a CategoryListener receives progress, the
         * result or the error.
         */
        static class LoadCategoriesTask extends BackgroundTask<Void, Integer, List<Category>> {
            private final CategoryListener listener;
            public LoadCategoriesTask(CategoryListener listener) {
                this.listener = listener;
            }

            @Override
            public List<Category> doInBackground(Void... nothing) {
                WordRepository table = WordRepository.getInstance(null);

                publishProgress(10, 100);

                // The repository is held only around the query. On each path, holds and releases
                // balance: the catch releases the first hold, and finally releases the second one.
                table.acquire();
                List<Category> ret;
                try {
                    ret = table.getLanguages();
                } catch (Exception e) {
                    // retry once after checking the database
                    table.release();
                    // The hold is released before checkHealth runs. If the second getLanguages
                    // call also throws, nothing here catches it, and the exception leaves
                    // doInBackground after finally releases the hold.
                    table.checkHealth();
                    table.acquire();
                    ret = table.getLanguages();
                } finally {
                    table.release();
                }

                publishProgress(100, 100);
                return ret;
            }

            @Override
            public void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // values[0] is the numerator and values[1] the denominator, matching
                // publishProgress(x, 100).
                listener.onProgress(values[0], values[1]);
            }

            @Override
            public void onPostExecute(List<Category> categories) {
                super.onPostExecute(categories);
                listener.onLoaded(categories);
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                // With no listener, the failure is only printed.
                if (this.listener != null) {
                    listener.onError(e);
                } else {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Matches by String.equals on the name; a null list or null name gives null.
         */
        public static Category findByName(List<Category> list, String name) {
            if (list == null || name == null) {
                return null;
            }

            for (Category cat : list) {
                if (cat.name.equals(name)) {
                    return cat;
                }
            }
            return null;
        }

        public static Category findById(List<Category> list, int id) {
            if (list == null) {
                return null;
            }

            for (Category cat : list) {
                if (cat.id == id) {
                    return cat;
                }
            }
            return null;
        }

        /**
         * Gives the position of the first category with this id, or -1 when there is none or the
         * list is null.
         */
        public static int indexOfId(List<Category> list, int id) {
            if (list == null) {
                return -1;
            }

            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id == id) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Unlike the other lookups, this one skips null entries in the list.
         */
        public static int indexOfName(List<Category> list, String name) {
            if (list == null || name == null) {
                return -1;
            }
            for (int i = 0; i < list.size(); i++) {
                Category cat = list.get(i);
                if (cat != null && cat.name.equals(name)) {
                    return i;
                }
            }

            return -1;
        }

        /**
         * Returns at once; results arrive later through the listener's callbacks.
         */
        public static void loadAll(CategoryListener listener) {
            new LoadCategoriesTask(listener).execute();
        }


        public static interface CategoryListener {
            void onProgress(int num, int denom);

            void onError(Exception e);

            void onLoaded(List<Category> items);
        }

        public static interface CategoryListenerBase {
        }
    }
}
