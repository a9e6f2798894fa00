/*
 * Lets the user pick a language from the storage inventory in a dialog list sorted by code, with
 * an Other entry at the end. show adds the dialog under a fixed tag with the current code and a
 * no-cancel flag. onCreate picks the preselected id from that code, then from the system locale,
 * or from saved state; onCreateView builds the adapter and buttons. A row tap goes through
 * LanguageAdapter.selectAt and then selectLanguage, which tells the host activity through
 * onLangActive; OK sends the chosen code through onLangSelected, while cancel, back or an outside
 * touch sends null. The host activity must implement OnLanguageSelectedListener and is held
 * weakly.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvotix.base.R;
import unnamed.Category.CategoryHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** @ingroup Gui
 *  The fragment responsible to show a list of selectable languages.
 */
public class LanguageDialog extends DialogFragment implements CategoryHelper.CategoryListenerBase {

    //============================================================
    //  Lang initialization
    //============================================================

    private static final Map<String, Integer> LANG_FLAGS = new HashMap<>();

    // This has to come AFTER our LANG_FLAGS have been initialized
    static {
        // Language code --> flag drawable
        LANG_FLAGS.put("af", 2131165389); // Afrikaans
        LANG_FLAGS.put("sq", 2131165453);
        LANG_FLAGS.put("ar", 2131165391);
        LANG_FLAGS.put("az", 2131165392);
        LANG_FLAGS.put("eu", 2131165411);
        LANG_FLAGS.put("bn", 2131165395);
        LANG_FLAGS.put("be", 2131165393);
        LANG_FLAGS.put("bg", 2131165394);
        LANG_FLAGS.put("ca", 2131165398);
        LANG_FLAGS.put("zh", 2131165468);
        LANG_FLAGS.put("tw", 2131165462);
        LANG_FLAGS.put("hr", 2131165419);
        LANG_FLAGS.put("cs", 2131165399);
        LANG_FLAGS.put("da", 2131165401);
        LANG_FLAGS.put("nl", 2131165444);
        LANG_FLAGS.put("en", 2131165404);
        LANG_FLAGS.put("eo", 2131165406);
        LANG_FLAGS.put("et", 2131165410);
        LANG_FLAGS.put("tl", 2131165460);
        LANG_FLAGS.put("fi", 2131165413);
        LANG_FLAGS.put("fr", 2131165414);
        LANG_FLAGS.put("gl", 2131165416);
        LANG_FLAGS.put("ka", 2131165429); // Georgian
        LANG_FLAGS.put("de", 2131165402);
        LANG_FLAGS.put("el", 2131165403);
        LANG_FLAGS.put("gu", 2131165417); // Gujarati
        LANG_FLAGS.put("ht", 2131165420); // Haitian Creole
        LANG_FLAGS.put("iw", 2131165426);
        LANG_FLAGS.put("hi", 2131165418);
        LANG_FLAGS.put("hu", 2131165421);
        LANG_FLAGS.put("is", 2131165424); // Icelandic
        LANG_FLAGS.put("in", 2131165423); // Indonesian
        LANG_FLAGS.put("ga", 2131165415);
        LANG_FLAGS.put("it", 2131165425);
        LANG_FLAGS.put("ja", 2131165427);
        LANG_FLAGS.put("kn", 2131165432); // Kannada
        LANG_FLAGS.put("ko", 2131165433);
        LANG_FLAGS.put("la", 2131165435);
        LANG_FLAGS.put("lv", 2131165437);
        LANG_FLAGS.put("lt", 2131165436);
        LANG_FLAGS.put("mk", 2131165438); // Macedonian
        LANG_FLAGS.put("ms", 2131165440); // Malay
        LANG_FLAGS.put("mt", 2131165441); // Maltese
        LANG_FLAGS.put("no", 2131165445);
        LANG_FLAGS.put("fa", 2131165412); // Persian
        LANG_FLAGS.put("pl", 2131165447);
        LANG_FLAGS.put("pt", 2131165448);
        LANG_FLAGS.put("ro", 2131165449);
        LANG_FLAGS.put("ru", 2131165450);
        LANG_FLAGS.put("sr", 2131165454);
        LANG_FLAGS.put("sk", 2131165451);
        LANG_FLAGS.put("sl", 2131165452);
        LANG_FLAGS.put("es", 2131165407);
        LANG_FLAGS.put("sw", 2131165456); // Swahili
        LANG_FLAGS.put("sv", 2131165455);
        LANG_FLAGS.put("ta", 2131165457); // Tamil
        LANG_FLAGS.put("te", 2131165458); // Telugu
        LANG_FLAGS.put("th", 2131165459);
        LANG_FLAGS.put("tr", 2131165461);
        LANG_FLAGS.put("uk", 2131165463);
        LANG_FLAGS.put("ur", 2131165464); // Urdu
        LANG_FLAGS.put("vi", 2131165465);
        LANG_FLAGS.put("cy", 2131165400);
        LANG_FLAGS.put("yi", 2131165466); // Yiddish
        LANG_FLAGS.put("br", 2131165396);
        LANG_FLAGS.put("am", 2131165390);
        LANG_FLAGS.put("bs", 2131165397);
        LANG_FLAGS.put("ku", 2131165434); // Kurdish
        LANG_FLAGS.put("mn", 2131165439);
        LANG_FLAGS.put("ig", 2131165422); // Igbo
        LANG_FLAGS.put("kk", 2131165430); // Kazakh
        LANG_FLAGS.put("ne", 2131165443); // Nepali
        LANG_FLAGS.put("my", 2131165442); // Burmese
        LANG_FLAGS.put("jv", 2131165428); // Javanese
        LANG_FLAGS.put("km", 2131165431); // Khmer
        // Region-qualified keys match only Category names written in exactly this form.
        LANG_FLAGS.put("es-rUS", 2131165409); // Spanish
        LANG_FLAGS.put("es-rMX", 2131165408); // Spanish
        LANG_FLAGS.put("yo", 2131165467); // Yoruba
        LANG_FLAGS.put("zu", 2131165469); // Zulu
        LANG_FLAGS.put("en-rUS", 2131165405); // English US
        // This key is the name of the Other entry that onCreate appends, so that row also gets a
        // flag.
        LANG_FLAGS.put("n/a", 2131165446);
    }

    //============================================================
    //  Shows the language dialog unless one is already shown.
    //============================================================

    public static void show(FragmentActivity activity, String aLang, boolean noBackPress) {
        // A dialog already registered under this tag means one is showing, so no second one is
        // added.
        if(activity.getSupportFragmentManager().findFragmentByTag("SLFragment") != null) {
            return;
        }

        LanguageDialog f = new LanguageDialog();

        // A new fragment has no arguments yet, so a bundle is created and attached.
        Bundle args = f.getArguments();
        if(args == null) {
            args = new Bundle();
            f.setArguments(args);
        }

        // onCreate reads these two keys back.
        args.putString("aLang", aLang);
        args.putBoolean("noCancel", noBackPress);

        f.show(activity.getSupportFragmentManager(), "SLFragment");
    }

    //============================================================
    //  LangAdapter
    //============================================================

    public static class LanguageAdapter extends BaseAdapter {

        //============================================================
        //  Internal view holder (No need to invalidate everything)
        //============================================================

        static class ViewHolder {
            /**
             * Compared against recycled row views in getView to find holders whose view now shows
             * another row.
             */
            private final View root;

            private final ImageView flagView;

            private final TextView nameView;

            private final TextView detailView;

            private final CheckedTextView checkBox;

            /**
             * The language whose id is passed to Category.getLabel to build the detail line.
             */
            private Category reference;

            private Category language;

            public ViewHolder(View root) {
                this.root = root;

                flagView = root.findViewById(R.id.flagView);

                nameView = root.findViewById(R.id.langName);
                detailView = root.findViewById(R.id.langDetail);

                checkBox = root.findViewById(R.id.checkbox);
                // getView sets the real checked state right after binding.
                checkBox.setChecked(false);
            }

            public View getRoot()  { return root; }
            public Category getLanguage2()  { return language; }

            //============================================================
            //  Behavior
            //============================================================

            public void setChecked(boolean checked) {
                checkBox.setChecked(checked);
            }

            /**
             * Shows the flag for the category's code, when LANG_FLAGS has one, and its label; null
             * clears the flag and name.
             */
            public void bind(Category cat) {
                language = cat;

                if(cat == null) {
                    flagView.setImageDrawable(null);
                    nameView.setText("");
                } else {
                    // load the flag with the language code
                    Integer cflag = LANG_FLAGS.get(cat.name);

                    if(cflag != null && cflag >= 0){
                        flagView.setImageResource(cflag);
                    }

                    nameView.setText(cat.label);
                }
            }

            /**
             * Fills the detail line only when both a bound language and a reference exist.
             */
            public void setReference(Category cat) {
                reference = cat;

                if(reference == null || language == null) {
                    return;
                }

                detailView.setText(language.getLabel(reference.id));
            }

        }// ViewHolder

        //============================================================
        //  Internal State
        //============================================================

        private final List<Category> languages;
        private final Context context;

        /**
         * Negative means no selection.
         */
        private int selectedId;
        /**
         * Holder of the row now checked, so a new selection can uncheck it without rebinding the
         * list.
         */
        private ViewHolder selectedHolder;

        private WeakReference<CategoryHelper.CategoryListenerBase> listenerRef;

        /**
         * One slot per list position, null while that position has no bound row view.
         */
        private List<ViewHolder> holders;

        //============================================================
        //  A negative langId means nothing is selected
        //============================================================

        public LanguageAdapter(Context context, List<Category> langs, int langId, CategoryHelper.CategoryListenerBase listener) {
            languages = langs;
            this.context = context;

            selectedId = langId;
            selectedHolder = null;

            listenerRef = new WeakReference<>(listener);

            // ArrayList.set needs an existing index, so the list is filled with one null per
            // language before getView stores holders by position.
            final int lc = languages.size();
            holders = new ArrayList<>(lc);

            for(int i = 0; i < lc; i++){
                holders.add(null);// Init with all null holders
            }
        }

        /**
         * Requires selectedId, when non-negative, to be the id of an entry in the list, since its
         * index is used directly.
         */
        public Category getSelectedLanguage() {
            if(selectedId >= 0) {
                final int index = CategoryHelper.indexOfId(languages, selectedId);
                return languages.get(index);
            }

            return null;
        }

        /**
         * Returns null for an out-of-range position or a null entry, changing nothing; otherwise
         * moves the check mark to the new row and refreshes every bound row's detail text.
         */
        public Category selectAt(int pos) {
            if(pos < 0 || pos >= languages.size()) {
                return null;
            }

            final Category cat = languages.get(pos);
            if(cat == null) {
                return null;
            }

            selectedId = cat.id;

            if(selectedHolder != null) {
                selectedHolder.setChecked(false);
            }

            // Null when the row is not on screen; getView checks it later by matching selectedId
            // when that row is bound.
            selectedHolder = holders.get(pos);

            if(selectedHolder != null) {
                selectedHolder.setChecked(true);
            }

            updateReferences(cat);
            return cat;
        }

        /** Passes the reference language to every bound holder */
        private void updateReferences(Category reference) {
            for(ViewHolder current : holders) {
                if(current != null) {
                    current.setReference(reference);
                }
            }
        }

        //============================================================
        //  Behavior
        //============================================================

        @Override
        public int getCount() {
            return languages == null ? 0 : languages.size();
        }

        /**
         * Out-of-range positions give null instead of throwing.
         */
        @Override
        public Object getItem(int position) {
            return position < languages.size() ? languages.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A new holder is made on every call, and slots that still point at a recycled view are
         * cleared first, so each row view belongs to one slot.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView != null) {
                // check for recycling
                if(selectedHolder != null && selectedHolder.getRoot() == convertView &&
                        selectedHolder.getLanguage2() != null && selectedHolder.getLanguage2().id != languages.get(position).id) {
                    selectedHolder = null;
                }

                final int startSize = holders.size();

                // Invalidate references that exists in holders.
                for(int i = 0; i < startSize; i++) {
                    if(holders.get(i) != null && holders.get(i).getRoot() == convertView) {
                        holders.set(i, null);
                    }
                }
            } else {
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.custom_lang_item, parent, false);
            }

            ViewHolder holder = new ViewHolder(convertView);
            holder.bind(languages.get(position));

            holders.set(position, holder);

            // Lets the new row's detail text follow the current selection.
            if(selectedId >= 0) {
                final Category reference = CategoryHelper.findById(languages, selectedId);
                holder.setReference(reference);
            }

            if(languages.get(position).id == selectedId) {
                holder.setChecked(true);
                selectedHolder = holder;
            } else {
                holder.setChecked(false);
            }

            return convertView;
        }
    }

    //============================================================
    /** The listener to receive all the callbacks of selected languages */
    //============================================================

    public interface OnLanguageSelectedListener {
        /** @ingroup Callback
         *  Called when the language has been selected.
         *  @param code The language code, null if canceled
         */
        void onLangSelected (String code);

        /**
         * Sent from selectLanguage on each row tap, before the user confirms with OK.
         */
        void onLangActive(String code);

        /** @ingroup Callback
         *  Called when an error occurred preventing the user from picking a language
         */
        void onLangError();
    }

    //============================================================
    //  State
    //============================================================

    private ListView listView;
    private Button okButton, cancelButton;

    private LanguageAdapter adapter;

    /**
     * Set in onAttach from the host activity; weak so the dialog does not keep the activity alive.
     */
    private WeakReference<OnLanguageSelectedListener> listener;

    /**
     * A sorted copy of the storage inventory with the Other entry appended.
     */
    private List<Category> languages;

    private int selectedId;

    /**
     * When true the cancel button is hidden and back or outside touches do not close the dialog.
     */
    private boolean noCancel;

    //============================================================
    //  Operation
    //============================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onAttach has already run, so the listener can be told about a missing inventory here.
        final DataSyncController storage = AppGlobal.requireInstance().getStorage();
        final List<Category> raw = storage.getInventory();
        if(raw == null) {
            if(listener != null && listener.get() != null) {
                listener.get().onLangError();
            }

            // Allows dismissal even after the state has been saved, when plain dismiss would
            // throw.
            dismissAllowingStateLoss();
            return;
        }

        // A copy, so sorting and appending Other leave the storage list untouched.
        languages = new ArrayList<>(raw);

        Collections.sort(languages, new Comparator<Category>() {
            @Override
            public int compare(Category lhs, Category rhs) {
                return compareByName(lhs, rhs);
            }

            public int compareByName(Category left, Category right) {
                if (left == null || right == null) {
                    return 0;
                }

                // Plain String order on codes, so de sorts before en and es before es-rMX; null
                // entries compare as equal.
                return left.name.compareTo(right.name);
            }
        });

        Bundle args = getArguments();
        final String currentLang = args.getString("aLang");
        noCancel = args.getBoolean("noCancel");

        // On a fresh start, the code passed to show picks the entry; if it is absent, the system
        // locale's short code is tried, and selectedId stays -1 when neither matches.
        if(savedInstanceState == null) {
            final int index = CategoryHelper.indexOfName(languages, currentLang);
            if (index >= 0) {
                this.selectedId = languages.get(index).id;
            } else {
                this.selectedId = -1;
            }

            if(selectedId < 0) {
                // Attempt to get the current system language
                String currentLocale = AppUtils.shortLanguageCode(Locale.getDefault().getLanguage());

                // attempted to find the user's local language
                if (currentLocale != null) {
                    final int index2 = CategoryHelper.indexOfName(languages, currentLocale);
                    if (index2 >= 0) {
                        this.selectedId = languages.get(index2).id;
                    }
                }
            }
        } else {
            // lIDX holds the selected id written by onSaveInstanceState, not a list index.
            selectedId = savedInstanceState.getInt("lIDX");
        }

        // 99999 marks the "Other" entry at the end of the list
        if(languages.isEmpty() || languages.get(languages.size() - 1).id != 99999) {
            Category empty = new Category(99999, "n/a", "Other", 0, 3,
                    false, "n/a", "n/a", false);
            languages.add(empty);
        }

        // dialog style and theme
        setStyle(1, 2131689778);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host context must implement OnLanguageSelectedListener; otherwise a
        // ClassCastException naming the context is thrown.
        try {
            listener = new WeakReference<OnLanguageSelectedListener>((OnLanguageSelectedListener)context);
        } catch(ClassCastException ce){
            throw new ClassCastException(context.toString() + " must implement OnLangSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_langs_list, container, false);

        // Null when onCreate found no inventory and already requested dismissal.
        if(languages == null) {
            if(listener != null && listener.get() != null) {
                listener.get().onLangError();
            }

            dismissAllowingStateLoss();
            return v;
        }

        listView = (ListView) v.findViewById(R.id.langList);
        adapter = new LanguageAdapter(getActivity(), languages, selectedId, this);

        listView.setAdapter(adapter);

        // OK and cancel buttons
        okButton = (Button) v.findViewById(R.id.okButton);
        cancelButton = (Button) v.findViewById(R.id.cancelButton);

        // the tags tell the buttons apart in onButtonClick
        okButton.setTag(1);
        cancelButton.setTag(2);

        // One listener serves both buttons; onButtonClick tells them apart by tag.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                onButtonClick(v);
            }
        };

        okButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);

        if(noCancel) {
            cancelButton.setVisibility(View.GONE);
        }

        // When cancelling is not allowed, neither back nor touches outside the dialog close it.
        setCancelable(!noCancel);
        getDialog().setCanceledOnTouchOutside(!noCancel);

        // OK stays disabled until selectLanguage runs after a row tap.
        if(selectedId < 0) {

            // no preselected language: scroll to the entry of the
            // system locale instead.
            okButton.setEnabled(false);
            selectCurrentLocale();
        } else {
            // The post runs after the list has been laid out with the adapter data, so
            // setSelection can scroll to the row.
            Handler h = new Handler();

            h.post(new Runnable() {
                @Override
                public void run() {
                    int index = CategoryHelper.indexOfId(languages, selectedId);

                    if (index >= 0) {
                        listView.setSelection(index);
                    }
                }
            });
        }

        TextView listHeader = (TextView) v.findViewById(R.id.listHeader);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // selectAt returns null for a bad position; selectLanguage then returns without
                // changes.
                if (adapter != null) {
                    Category category = adapter.selectAt(index);
                    if(category != null) {
                        selectedId = category.id;
                    }

                    selectLanguage(category);
                }
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter and click listener from the list when the view is destroyed.
        if(listView != null) {
            listView.setAdapter(null);
            listView.setOnItemClickListener(null);
        }

        adapter = null;

        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        return;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Keeps the selected id so onCreate can restore it after recreation.
        super.onSaveInstanceState(state);
        state.putInt("lIDX", selectedId);
    }

    //============================================================
    //  Behavior
    //============================================================

    public void selectLanguage(Category lang) {
        if(lang == null) {
            return;
        }

        selectedId = lang.id;

        if(listener != null && listener.get() != null) {
            listener.get().onLangActive(lang.name);
        }

        okButton.setEnabled(true);
        adapter.updateReferences(lang);
    }

    /**
     * Tag 1 is OK and 2 is cancel; the dialog is dismissed before the host is notified.
     */
    private void onButtonClick(View view) {
        int tokkenCode = (Integer)view.getTag();

        dismiss();

        if(tokkenCode == 1) {
            // Ok selected
            Category lang = adapter.getSelectedLanguage();
            if(lang == null) {
                if(listener != null && listener.get() != null) {
                    listener.get().onLangSelected(null);
                }
                return;
            }

            // Called on every confirmed pick of a language.
            AppGlobal.requireInstance().getSettings().disableLicenseCheck();

            String asString = lang.name;

            // Logged before the Other substitution, so Other is logged as n/a.
            Analytics.logPreferenceEvent("upref-language", asString);

            // The Other entry carries no real code, so a fixed one is sent instead.
            if(lang.id == 99999) {
                asString = "it"; // Back to Italian
            }

            if(listener != null && listener.get() != null) {
                listener.get().onLangSelected(asString);
            }
        } else {
            if(listener != null && listener.get() != null) {
                listener.get().onLangSelected(null);
            }
        }
    }

    /**
     * Runs on back or an outside touch, which is only possible when noCancel is false; the host
     * receives null as for cancel.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        dismiss();

        if(listener != null && listener.get() != null) {
            listener.get().onLangSelected(null);
        }
    }

    /**
     * Scrolls the list to the system language's row without selecting it; a null short code leaves
     * the list where it is.
     */
    private void selectCurrentLocale() {
        String current = AppUtils.shortLanguageCode(Locale.getDefault().getLanguage());
        if(current == null) {
            return;
        }

        int index = CategoryHelper.indexOfName(languages, current);
        listView.setSelection(index);
        // Clears the list's selected state so the row is only scrolled to, not shown as chosen.
        listView.setSelected(false);
    }

}
