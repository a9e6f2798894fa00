/*
 * Reads words, games, languages and notifications from a bundled word database, reached through
 * one lazily initialized process-wide instance. Query methods build SQL, bind parameters through
 * query(), which writes null parameters as SQL NULL, and map cursor rows into Word, Category or
 * Pair objects. Most word queries join the Words table twice: once for the fixed languageCode and
 * once for the user's current language. Language IDs come per call from the Languages table or
 * from stored categories, and the difficulty comes from settings. acquire() and release() keep an
 * open count, so the helper is closed only when the last holder releases it.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class WordRepository
{
  private volatile boolean initialized = false;
  /**
   * Number of outstanding acquire() calls; release() closes the helper when this reaches zero.
   */
  private volatile int openCount;
  private AssetDatabaseHelper database;
  /**
   * Language of the first Words join in each word query; the user's chosen language fills the
   * second join.
   */
  private final String languageCode = "it";

  private WordRepository()
  {
    this.initialized = false;
  }

  /**
   * Synchronized so that two first callers cannot both run initialize(). The flag is set before
   * initialize(), so once initialized, later calls may pass a null context.
   */
  public static synchronized WordRepository getInstance(Context context) {
    if (!WordRepository.Holder.INSTANCE.initialized) {
      if (context == null) {
        throw new IllegalStateException("database initialization attempt with null context");
      }
      WordRepository.Holder.INSTANCE.initialized = true;
      WordRepository.Holder.INSTANCE.initialize(context);
    }
    return WordRepository.Holder.INSTANCE;
  }

  private void initialize(Context context) throws SQLException {
    this.openCount = 0;
    // Only the application context reaches the helper, so a shorter-lived context passed by the
    // caller is not kept by the singleton.
    Context applicationContext = context.getApplicationContext();
    try {
      this.database = new AssetDatabaseHelper(applicationContext, "FELData.db", 37);
    } catch (SQLException e) {
      throw e;
    } }

  static class Holder { static final WordRepository INSTANCE;

    static {
      // The static initializer runs once, when Holder is first touched; getInstance() then
      // supplies the context through initialize().
      INSTANCE = new WordRepository();
    }
  }

  public boolean checkHealth() {
    // Drops one acquire() reference first, so the helper is closed before copyFromAssets() runs
    // only if that brings the count to zero.
    release();
    return this.database.copyFromAssets();
  }

  public List<Word> getWordsForLevel(int parentId, boolean hasChildrenCheck, boolean hideGrandparentCheck)
  {
    // A parent ID of -2 is answered from the Games table instead of Media.
    if (parentId == -2) {
      return getGames(parentId);
    }
    // With hideGrandparentCheck, the level must equal the current difficulty. Otherwise any level
    // from 0 up to it matches, so difficulty 2 admits levels 0, 1 and 2.
    String sql = hideGrandparentCheck ? "SELECT Media.MediaID, Media.ParentID, WordsT.Word, WordsN.Word, Media.LevelDifficulty, WordsT.Phoneme FROM (SELECT * FROM Words WHERE Words.LanguageID = ?) AS WordsT    JOIN (SELECT * FROM Words WHERE Words.LanguageID = ?) AS WordsN ON WordsT.MediaID = WordsN.MediaID    JOIN Media ON WordsT.MediaID = Media.MediaID WHERE Media.ParentID = ? AND Media.LevelDifficulty == ? " : "SELECT Media.MediaID, Media.ParentID, WordsT.Word, WordsN.Word, Media.LevelDifficulty, WordsT.Phoneme FROM (SELECT * FROM Words WHERE Words.LanguageID = ?) AS WordsT    JOIN (SELECT * FROM Words WHERE Words.LanguageID = ?) AS WordsN ON WordsT.MediaID = WordsN.MediaID    JOIN Media ON WordsT.MediaID = Media.MediaID WHERE Media.ParentID = ? AND Media.LevelDifficulty <= ? AND Media.LevelDifficulty >= 0";
    // Placeholders bind in order: fixed-language ID, current-language ID, parent ID, difficulty. A
    // language code missing from Languages yields null, which query() writes as NULL. Since
    // LanguageID = NULL matches no row, the result is an empty list.
    String[] params = { queryFirstString("SELECT Languages.LanguageID FROM Languages WHERE Languages.LanguageCode = ? ", new String[] { this.languageCode }), queryFirstString("SELECT Languages.LanguageID FROM Languages WHERE Languages.LanguageCode = ? ", new String[] { getCurrentLanguageCode() }), Integer.toString(parentId), Integer.toString(getCurrentLevel()) };

    List<Word> words = new ArrayList();
    Cursor cursor = query(sql, params);

    if (cursor == null) {
      if (cursor != null) {
        cursor.close();
      }
      return words;
    }
    try {
      if (cursor.getCount() == 0) {
        cursor.close();
        return words;
      }
      cursor.moveToFirst();
      do {
        // hasChildrenCheck is passed through as readWordFlagged's phoneme switch. Each row also
        // costs two extra queries to compute its flags.
        words.add(readWordFlagged(cursor, hasChildrenCheck));
      } while (cursor.moveToNext());
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }

    return words;
  }

  public List<Word> getWordsInRange(int from, int to, int maxLevel, boolean showPhoneme)
  {
    // from is bound as the ParentID and to as the highest level. The language IDs come from stored
    // categories rather than from the Languages table.
    String sql = "SELECT Media.MediaID, Media.ParentID, WordsT.Word, WordsN.Word, Media.LevelDifficulty, WordsT.Phoneme FROM (SELECT * FROM Words WHERE Words.LanguageID = ?) AS WordsT    JOIN (SELECT * FROM Words WHERE Words.LanguageID = ?) AS WordsN ON WordsT.MediaID = WordsN.MediaID    JOIN Media ON WordsT.MediaID = Media.MediaID WHERE Media.ParentID = ? AND Media.LevelDifficulty <= ? AND Media.LevelDifficulty >= 0";
    String[] params = { getLanguageId(this.languageCode), getCurrentLanguageId(), Integer.toString(from), Integer.toString(to) };

    Cursor cursor = query(sql, params);
    if ((cursor == null) || (cursor.getCount() == 0)) {
      return new ArrayList();
    }

    List<Word> words = new ArrayList(cursor.getCount());
    try {
      cursor.moveToFirst();
      do
      {
        Word w = readWord(cursor, showPhoneme);
        if (showPhoneme) {
          // meaning already holds the phoneme, or the word when the phoneme comes first, and is
          // bracketed here: "ka" becomes "[ ka ]".
          w.meaning = ("[ " + w.meaning + " ]");
        }
        words.add(w);
      } while (cursor.moveToNext());
    }
    finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return words;
  }

  private Word readWord(Cursor cursor, boolean readPhoneme)
  {
    // Expects the columns MediaID, ParentID, first-language word, second-language word, level,
    // phoneme. The phoneme in column 5 is read only when asked, and the two flags are always false
    // and true.
    int id = cursor.getInt(0);
    int parentId = cursor.getInt(1);
    String word = decodeText(cursor.getBlob(2));
    String meaning = decodeText(cursor.getBlob(3));
    int level = cursor.getInt(4);

    Word w = new Word(id, parentId, word, meaning, level, false, true);

    if (readPhoneme) {
      String phoneme = decodeText(cursor.getBlob(5));
      // With phoneme-first on, the phoneme becomes the main text and the word moves to meaning;
      // otherwise the phoneme replaces the translation in meaning.
      if (AppGlobal.requireInstance().getSettings().isPhonemeFirst()) {
        w.meaning = w.text;
        w.text = phoneme;
      } else {
        w.meaning = phoneme;
      }
    }
    return w;
  }

  public SparseIntArray countWordsPerLevel(int parentId) {
    String sql = "SELECT Count(Media.MediaId), Media.LevelDifficulty FROM Media WHERE Media.LevelDifficulty > 0 and ParentId = ? GROUP BY Media.LevelDifficulty";
    String[] params = { Integer.toString(parentId) };

    Cursor cursor = query(sql, params);
    if ((cursor == null) || (cursor.getCount() == 0)) {
      if (cursor != null) {
        cursor.close();
      }
      // An empty result gives null rather than an empty array, and levels of 0 or below are never
      // counted.
      return null;
    }

    SparseIntArray perLevel = new SparseIntArray();
    try {
      // Each group row carries its own level, so levels with no media are simply absent.
      cursor.moveToFirst();
      do {
        // The key is the level in column 1 and the value is the count in column 0, so rows (5, 1)
        // and (3, 2) give {1: 5, 2: 3}.
        perLevel.put(cursor.getInt(1), cursor.getInt(0));
      } while (cursor.moveToNext());
      return perLevel;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  private static int getCurrentLevel() {
    return AppGlobal.requireInstance().getSettings().getDifficulty();
  }

  private static String getCurrentLanguageCode() {
    return AppGlobal.requireInstance().getSettings().getLangCode();
  }

  static String getCurrentLanguageId() {
    String code = AppGlobal.requireInstance().getSettings().getLangCode();
    // Maps the settings language code to its stored category's ID as text, or to an empty string
    // when no category matches.
    Category category = ((Category.CategoryHelper) null).findByName(AppGlobal.requireInstance().getStorage().getInventory(), code);
    if (category != null) {
      return Integer.toString(category.id);
    }
    return "";
  }

  private static String getLanguageId(String languageCode) {
    Category category = ((Category.CategoryHelper) null).findByName(AppGlobal.requireInstance().getStorage().getInventory(), languageCode);
    if (category != null) {
      return Integer.toString(category.id);
    }
    return "";
  }

  private Word readWordFlagged(Cursor cursor, boolean readPhoneme)
  {
    int id = cursor.getInt(0);
    int parentId = cursor.getInt(1);
    String word = decodeText(cursor.getBlob(2));
    String meaning = decodeText(cursor.getBlob(3));
    int level = cursor.getInt(4);

    // Each flag runs its own query on the row's MediaID: hasNoGrandparent fills the first flag and
    // hasNoChildren the second.
    Word w = new Word(id, parentId, word, meaning, level, hasNoGrandparent(cursor.getInt(0)), hasNoChildren(cursor.getInt(0)));

    if (readPhoneme) {
      String phoneme = decodeText(cursor.getBlob(5));
      if (AppGlobal.requireInstance().getSettings().isPhonemeFirst()) {
        w.meaning = w.text;
        w.text = phoneme;
      } else {
        w.meaning = phoneme;
      }
    }
    return w;
  }

  public List<Word> getWordsByIds(Set<Integer> ids, boolean hasChildrenCheck, boolean hideGrandparentCheck, boolean hard)
  {
    // hard forces the level bound to 3 instead of the current difficulty. The IDs are written into
    // the SQL text by toIdList rather than bound as parameters.
    String sql = (hideGrandparentCheck ? "SELECT Media.MediaID, Media.ParentID, WordsT.Word, WordsN.Word, Media.LevelDifficulty, WordsT.Phoneme FROM (SELECT * FROM Words WHERE Words.LanguageID = ?) AS WordsT    JOIN (SELECT * FROM Words WHERE Words.LanguageID = ?) AS WordsN ON WordsT.MediaID = WordsN.MediaID    JOIN Media ON WordsT.MediaID = Media.MediaID WHERE Media.LevelDifficulty = ? AND Media.MediaID IN " : "SELECT Media.MediaID, Media.ParentID, WordsT.Word, WordsN.Word, Media.LevelDifficulty, WordsT.Phoneme FROM (SELECT * FROM Words WHERE Words.LanguageID = ?) AS WordsT    JOIN (SELECT * FROM Words WHERE Words.LanguageID = ?) AS WordsN ON WordsT.MediaID = WordsN.MediaID    JOIN Media ON WordsT.MediaID = Media.MediaID WHERE Media.LevelDifficulty <= ? AND Media.LevelDifficulty >= 0 AND Media.MediaID IN ") + toIdList(ids);
    String[] params = { queryFirstString("SELECT Languages.LanguageID FROM Languages WHERE Languages.LanguageCode = ? ", new String[] { this.languageCode }), queryFirstString("SELECT Languages.LanguageID FROM Languages WHERE Languages.LanguageCode = ? ", new String[] { getCurrentLanguageCode() }), Integer.toString(hard ? 3 : getCurrentLevel()) };

    List<Word> words = new ArrayList();
    Cursor cursor = query(sql, params);

    if (cursor == null) {
      if (cursor != null) {
        cursor.close();
      }
      return words;
    }
    try {
      if (cursor.getCount() == 0) {
        cursor.close();
        return words;
      }
      cursor.moveToFirst();
      do {
        words.add(readWordFlagged(cursor, hasChildrenCheck));
      } while (cursor.moveToNext());
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }

    return words;
  }

  // Builds an SQL list such as "( 1,2,3)"
  private static String toIdList(Set<Integer> ids)
  {
    StringBuilder builder = new StringBuilder("( ");
    for (Integer i : ids) {
      builder.append(i);
      builder.append(",");
    }
    // The trailing comma is overwritten with ')'. An empty set overwrites the space instead and
    // gives "()".
    builder.setCharAt(builder.length() - 1, ')');
    return builder.toString();
  }

  private boolean hasNoChildren(int mediaId)
  {
    // True when no Media row names this ID as its parent.
    return queryFirstString("SELECT Media.MediaID FROM Media WHERE Media.ParentID = ? LIMIT 1 ", new String[] { Integer.toString(mediaId) }) == null;
  }

  private boolean hasNoGrandparent(int mediaId)
  {
    // The inner query takes one child of the media (LIMIT 1), and the outer query looks for a
    // child of that child. So true means the first child found has no children of its own, or that
    // there is no child at all.
    return queryFirstString("SELECT MID3 FROM (SELECT Media.MediaID AS MID3, Media.ParentID as PID3 FROM Media)    JOIN (SELECT MID2 FROM Media       JOIN (SELECT Media.MediaID AS MID2, Media.ParentID as PID2 FROM Media) ON PID2 = Media.MediaID          WHERE Media.MediaID = ? LIMIT 1)    ON PID3 = MID2 LIMIT 1 ", new String[] { Integer.toString(mediaId) }) == null;
  }

  private List<Word> getGames(int parentId)
  {
    // Pairs each game type's name in the fixed language with its name in the current one, ordered
    // by GameType; the join drops types missing from either language.
    String sql = "SELECT GamesT.GameType, GamesT.GameName, GamesN.GameName FROM    (SELECT * FROM Games WHERE Games.LangCode = ?) AS GamesT    JOIN    (SELECT * FROM Games WHERE Games.LangCode = ?) AS GamesN    ON GamesT.GameType = GamesN.GameType ORDER BY(GamesT.GameType) ASC ";
    String[] params = { this.languageCode, getCurrentLanguageCode() };

    Cursor cursor = query(sql, params);
    List<Word> categories;
    try
    {
      if (cursor.getCount() == 0) {
        // No games gives null rather than an empty list, so callers must check for it.
        return null;
      }

      categories = new ArrayList(cursor.getCount());
      cursor.moveToFirst();
      do {
        int gameType = cursor.getInt(0);
        String word = decodeText(cursor.getBlob(1));
        String meaning = decodeText(cursor.getBlob(2));
        // GameType serves as the Word ID, with level 0 and flags true, false.
        categories.add(new Word(gameType, parentId, word, meaning, 0, true, false));
      }
      while (cursor.moveToNext());
    }
    finally {
      cursor.close();
    }
    return categories;
  }

  public List<Category> getLanguages()
  {
    // Lists only languages whose LanguageSupport is above 0, sorted by name; the result is null
    // when there are none.
    String sql = "SELECT LanguageID, LanguageCode, LanguageName, LanguageSupport, MinSearchChars, IsRTL,        LanguageCodeAndroid, LanguageCodeSpeech, VoiceRecognition FROM Languages WHERE LanguageSupport > 0 ORDER BY LanguageName ASC ";
    Cursor cursor = query(sql, null);
    List<Category> categories;
    try
    {
      if (cursor.getCount() == 0) {
        return null;
      }

      categories = new ArrayList(cursor.getCount());
      cursor.moveToFirst();
      do {
        int id = cursor.getInt(0);
        String code = cursor.getString(1);
        String name = decodeText(cursor.getBlob(2));
        int languageSupport = cursor.getInt(3);
        int minSearchChars = cursor.getInt(4);
        boolean isRTL = cursor.getInt(5) != 0;
        String languageCodeAndroid = cursor.getString(6);
        String languageCodeSpeech = cursor.getString(7);
        boolean isVoiceRecognition = cursor.getInt(8) != 0;
        Category category = new Category(id, code, name, languageSupport, minSearchChars, isRTL, languageCodeAndroid, languageCodeSpeech, isVoiceRecognition);
        categories.add(category);
        // Runs a nested LangTrans query for each row while the outer cursor is still open.
        category.setLabels(getLanguageTitles(id));
      }
      while (cursor.moveToNext());
    }
    finally {
      cursor.close();
    }

    return categories;
  }

  private SparseArray<String> getLanguageTitles(int langId)
  {
    // Maps each LangIDTo to the title stored for langId. The array stays empty when the cursor is
    // null or has no rows.
    SparseArray<String> result = new SparseArray();
    String sql = "SELECT LangIDTo, LangTitle FROM LangTrans WHERE LangIDFrom = ?";
    String[] params = { Integer.toString(langId) };
    Cursor cursor = query(sql, params);
    if (cursor == null) {
      return result;
    }
    try {
      // A cursor with no rows gives an empty result.
      if (!cursor.moveToFirst()) {
        return result;
      }
      do {
        int key = cursor.getInt(0);
        String title = cursor.getString(1);
        result.append(key, title);
      } while (cursor.moveToNext());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return result;
  }

  public List<Word> getWordsWithChildren(int parentId)
  {
    if (parentId == -2) {
      // -2 gives null here rather than an empty list.
      return null;
    }

    // Selects media whose parent is parentId itself or one of its children, so both children and
    // grandchildren come back, up to the current difficulty. The column order differs from the
    // other word queries: level is column 2 and the words are columns 3 and 4.
    String sql = "SELECT M.MediaID, M.ParentID, M.LevelDifficulty, WT.Word, WN.Word FROM (   SELECT MediaID, ParentID, LevelDifficulty     FROM MEDIA AS M1     WHERE M1.ParentID IN     (     SELECT ?           UNION           SELECT MediaID FROM MEDIA WHERE ParentID = ?     ) ) AS M INNER JOIN (     SELECT Word, MediaID       FROM Words AS W1       WHERE W1.LanguageID = ? ) AS WT ON M.MediaID = WT.MediaID INNER JOIN (     SELECT Word, MediaID       FROM Words       WHERE LanguageID = ? ) AS WN ON WT.MediaID = WN.MediaID WHERE M.LevelDifficulty <= ? AND M.LevelDifficulty >= 0";
    String[] params = { Integer.toString(parentId), Integer.toString(parentId), queryFirstString("SELECT Languages.LanguageID FROM Languages WHERE Languages.LanguageCode = ? ", new String[] { this.languageCode }), queryFirstString("SELECT Languages.LanguageID FROM Languages WHERE Languages.LanguageCode = ? ", new String[] { getCurrentLanguageCode() }), Integer.toString(getCurrentLevel()) };

    List<Word> data = new ArrayList();
    Cursor cursor = query(sql, params);
    try
    {
      if (cursor.getCount() == 0) {
        return data;
      }
      cursor.moveToFirst();
      do {
        int id = cursor.getInt(0);
        int pId = cursor.getInt(1);
        int level = cursor.getInt(2);
        String word = decodeText(cursor.getBlob(3));
        String meaning = decodeText(cursor.getBlob(4));
        data.add(new Word(id, pId, word, meaning, level, true, false));
      }
      while (cursor.moveToNext());

      // Games are appended only after at least one media row was read, because an empty cursor
      // returns earlier.
      List<Word> games = getGames(-2);
      if (games != null) {
        data.addAll(games);
      }
    }
    finally
    {
      cursor.close();
    }
    return data;
  }

  public List<Pair<Word, Integer>> getNotifications(String languageCodeTo, String languageCodeFrom, int level)
  {
    List<Pair<Word, Integer>> result = new ArrayList();

    // The first placeholder is WT's language (languageCodeFrom) and the second is WN's
    // (languageCodeTo). Only notifications at exactly the given level are returned.
    String sql = "SELECT N.MediaID, M.ParentID, WN.Word, WT.Word, M.LevelDifficulty, WT.Phoneme FROM Notifications AS N JOIN Media AS M ON N.MediaID = M.MediaID JOIN Words AS WT ON M.MediaID = WT.MediaID AND WT.LanguageID = ? JOIN Words AS WN ON WT.MediaID = WN.MediaID AND WN.LanguageID = ? WHERE M.LevelDifficulty = ? ";
    String[] params = { queryFirstString("SELECT Languages.LanguageID FROM Languages WHERE Languages.LanguageCode = ? ", new String[] { languageCodeFrom }), queryFirstString("SELECT Languages.LanguageID FROM Languages WHERE Languages.LanguageCode = ? ", new String[] { languageCodeTo }), Integer.toString(level) };

    Cursor cursor = query(sql, params);

    try { if (cursor.getCount() == 0) {
        return result;
      }
      cursor.moveToFirst();
      do {
        int id = cursor.getInt(0);
        // Despite its name, this holds the media's ParentID from column 1, which is looked up
        // again below.
        int parentLevelDifficulty = cursor.getInt(1);
        String word = decodeText(cursor.getBlob(2));
        String meaning = decodeText(cursor.getBlob(3));
        int levelDifficulty = cursor.getInt(4);
        sql = "SELECT ParentID FROM Media WHERE MediaID = ? ";

        String str1 = sql; String[] arrayOfString = { Integer.toString(parentLevelDifficulty) };

        // Looks up the parent's own parent; rows where that value is missing are skipped.
        String parentParentId = queryFirstString(str1, arrayOfString);
        if (parentParentId == null) {
          // continue in a do-while jumps to the moveToNext() test, so the loop still advances past
          // the skipped row.
          continue;
        }
        int parentParentLevelDifficulty = Integer.valueOf(parentParentId).intValue();
        // Column 3 (WT, languageCodeFrom) becomes the word text and column 2 (WN) becomes the
        // meaning, the reverse of the local variable names.
        Word w = new Word(id, parentLevelDifficulty, meaning, word, levelDifficulty, true, false);
        // The pair's second value is the ID of the parent's parent.
        result.add(new Pair(w, Integer.valueOf(parentParentLevelDifficulty)));
      }
      while (cursor.moveToNext());
    }
    finally
    {
      cursor.close();
    }
    return result;
  }

  public List<Integer> getMediaIds(int parentId)
  {
    // Direct children only, with an empty list when there are none.
    List<Integer> result = new ArrayList();
    String sql = "SELECT Media.MediaID FROM Media WHERE Media.ParentID = ?";
    String[] params = { Integer.toString(parentId) };
    Cursor cursor = query(sql, params);
    try {
      if (cursor.getCount() == 0) {
        return result;
      }
      cursor.moveToFirst();
      do {
        result.add(Integer.valueOf(cursor.getInt(0)));
      } while (cursor.moveToNext());
    }
    finally {
      cursor.close();
    }
    return result;
  }

  public synchronized boolean acquire() throws SQLException
  {
    // Each call must be matched by one release(). The count rises before opening, so it has
    // already risen even if opening throws.
    this.openCount += 1;
    return this.database.getReadableDatabase() != null;
  }

  public synchronized void release() {
    this.openCount -= 1;
    // Closes the helper at zero and clamps the count, so surplus release() calls leave it at 0
    // rather than negative.
    if (this.openCount <= 0) {
      this.database.close();
      this.openCount = 0;
    }
  }

  // Binds each parameter in turn to the matching '?'; a null parameter stands for SQL NULL
  private Cursor query(String sql, String[] params) throws SQLException
  {
    StringBuilder finalQuery = new StringBuilder(sql);
    List<String> args = new ArrayList<String>();
    int from = 0;
    int i = 0;
    // The loop stops when parameters or placeholders run out, and surplus parameters are dropped.
    // For example, "a = ? AND b = ?" with {null, "5"} becomes "a = NULL AND b = ?" with args
    // {"5"}, which keeps the bound values aligned with the remaining '?' marks.
    while ((params != null) && (i < params.length)) {
      int index = finalQuery.indexOf("?", from);
      if (index < 0) {
        break;
      }
      if (params[i] == null) {
        finalQuery.replace(index, index + 1, "NULL");
        // Skips past the four inserted characters so the next search starts after NULL.
        from = index + 4;
      } else {
        args.add(params[i]);
        from = index + 1;
      }
      i++;
    }
    try {
      return this.database.getReadableDatabase().rawQuery(finalQuery.toString(), args.toArray(new String[0]));
    } catch (SQLException e) {
      throw e; }
  }

  private String queryFirstString(String sql, String[] params)
  {
    // Returns column 0 of the first row as text, or null when there is no row; callers treat null
    // as not found.
    Cursor cursor = query(sql, params);
    try {
      if (cursor.getCount() > 0) {
        cursor.moveToFirst();
        return cursor.getString(0);
      }
      return null;
    }
    finally {
      cursor.close();
    }
  }

  // Decodes UTF-8 text and drops a trailing NUL character
  private static String decodeText(byte[] buffer)
  {
    // A null blob yields the four-letter string "null", not a null reference.
    String word = "null";
    if (buffer != null) {
      try {
        word = new String(buffer, "UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
        e.printStackTrace();
      }
    }

    // Only one trailing NUL is removed, so "cat" followed by a NUL becomes "cat". An empty string
    // is returned unchanged.
    if (!word.isEmpty() && word.charAt(word.length() - 1) == 0) {
      word = word.substring(0, word.length() - 1);
    }
    return word;
  }
}
