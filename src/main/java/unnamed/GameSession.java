/*
 * Tracks the player's walk through a lesson: a game type, the starting word id (levelId), the
 * group, an attempt counter stepping through game types and a position stepping through the
 * group's words. startGame resets the walk; nextGame first moves to further game types for the
 * same word, then to the next word with the vocabulary type, and returns null when the group is
 * exhausted. startGame, nextGame and retryGame record positions in the shared PositionStore.
 * createStage must run before nextGame, retryGame, restartCourse or hasNextInGroup, which read
 * words from currentStage.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public class GameSession
{
    private GamePager<?> currentGame = null;
    private GameListManager currentStage = null;

    private GameTypes.GameType gameType = GameTypes.GameType.GAMETYPE_INVALID;
    private int levelId = -1;
    private int groupId = -1;
    /**
     * Game-type steps taken for the current word; reset to 0 by startGame and whenever the word
     * changes.
     */
    private int attempt = 0;
    /**
     * Offset from the word whose id is levelId in the group list, not an absolute index; see
     * currentStageEntry.
     */
    private int position = 0;

    /**
     * stageId becomes groupId; tabIndex reaches only this first pager, later pagers get -1.
     */
    public GamePager<?> startGame(GameTypes.GameType gameType, int levelId, int stageId, int tabIndex)
    {
        this.gameType = gameType;
        this.levelId = levelId;
        this.groupId = stageId;

        position = 0;
        attempt = 0;

        GamePager<?> game = createGame(gameType, levelId, tabIndex);
        postProgress(stageId, levelId, gameType);
        return game;
    }

    public GamePager<?> nextGame()
    {
        if (hasNextType())
        {

            attempt++;

            // The current type's slot is shifted by attempt and wrapped by the number of enum
            // constants. Example: if there were 8 constants, slot 6 and attempt 3 give (6+3)%8 =
            // 1, and the new type is values()[slotOrder[1]]. If the constant at index type itself
            // is GAMETYPE_INVALID, attempt is bumped once more to step over it.
            int type = (GameTypes.slotOrder[gameType.ordinal()] + attempt) % GameTypes.GameType.values().length;
            if (GameTypes.GameType.values()[type] == GameTypes.GameType.GAMETYPE_INVALID)
            {
                attempt++;
                type = (GameTypes.slotOrder[gameType.ordinal()] + attempt) % GameTypes.GameType.values().length;
            }

            GameTypes.GameType newGameType = GameTypes.GameType.values()[GameTypes.slotOrder[type]];

            Word currentStageEntry = currentStageEntry();
            if (currentStageEntry == null)
                return null;

            GamePager<?> game = createGame(newGameType, currentStageEntry.wordId, -1);
            postProgress(groupId, currentStageEntry.wordId, newGameType);
            return game;
        }
        else
        {
            // Types are used up for this word, so the counter restarts and the next word always
            // opens with the vocabulary game; gameType is reset even when null is returned.
            attempt = 0;
            gameType = GameTypes.GameType.GAMETYPE_VOCABULARY;
            if (hasNextInGroup())
            {
                position++;
                Word currentStageEntry = currentStageEntry();
                if (currentStageEntry == null)
                    return null;

                GamePager<?> game = createGame(gameType, currentStageEntry.wordId, -1);
                postProgress(groupId, currentStageEntry.wordId, gameType);
                return game;
            }
            return null;
        }
    }

    /**
     * Posts the progress of the game nextGame would show next, without changing attempt, position
     * or gameType and without building a pager. When the candidate slot is GAMETYPE_INVALID it
     * falls back to the current attempt's slot rather than stepping ahead.
     */
    public void retryGame()
    {
        int attemptTemp = attempt;
        if (hasNextType())
        {

            attemptTemp++;

            int type = (GameTypes.slotOrder[gameType.ordinal()] + attemptTemp) % GameTypes.GameType.values().length;
            if (GameTypes.GameType.values()[type] == GameTypes.GameType.GAMETYPE_INVALID)
            {
                attemptTemp = attempt;
                type = (GameTypes.slotOrder[gameType.ordinal()] + attemptTemp) % GameTypes.GameType.values().length;
            }

            GameTypes.GameType newGameType = GameTypes.GameType.values()[GameTypes.slotOrder[type]];

            Word currentStageEntry = currentStageEntry();
            if (currentStageEntry == null)
                return;

            postProgress(groupId, currentStageEntry.wordId, newGameType);
        }
        else
        {
            GameTypes.GameType newGameType = GameTypes.GameType.GAMETYPE_VOCABULARY;

            // findStage with position + 1 finds the word nextGame would move to, leaving position
            // itself untouched.
            int positionTemp = position + 1;

            if (hasNextInGroup())
            {
                Word currentStageEntry = findStage(groupId, levelId, positionTemp);
                if (currentStageEntry == null)
                    return;
                postProgress(groupId, currentStageEntry.wordId, newGameType);
            }
        }
    }

    /**
     * Rebuilds the vocabulary game for the current word without posting progress; levelId must be
     * present in the group list, since the entry is used directly.
     */
    public GamePager<?> restartCourse()
    {
        attempt = 0;
        gameType = GameTypes.GameType.GAMETYPE_VOCABULARY;
        Word currentStageEntry = currentStageEntry();
        return createGame(gameType, currentStageEntry.wordId, -1);
    }

    /**
     * Example with N enum constants: every attempt up to N-3 has a next type, at N-2 it depends on
     * whether the following slot is GAMETYPE_INVALID, and from N-1 on there is none.
     */
    public boolean hasNextType()
    {
        if (attempt + 1 >= GameTypes.GameType.values().length)
            return false;
        if (attempt + 2 < GameTypes.GameType.values().length)
            return true;
        else
        {
            int type = (GameTypes.slotOrder[gameType.ordinal()] + attempt + 1) % GameTypes.GameType.values().length;
            if (GameTypes.GameType.values()[type] == GameTypes.GameType.GAMETYPE_INVALID)
                return false;
        }
        return true;
    }

    public boolean hasNextInGroup()
    {
        // An empty list gives size - 1 = -1, so the result is false. Example: with 5 words,
        // positions 0 to 3 return true and 4 returns false.
        List<Word> stages = currentStage.getLoader().getWords(groupId, 2);
        return position < stages.size() - 1;
    }


    /**
     * Finds levelId in the group list, then steps position entries on, wrapping at the end.
     * Example: 5 words, levelId at index 3, position 4 gives (3+4)%5 = 2. Returns null when
     * levelId is absent, including for an empty list.
     */
    private Word currentStageEntry()
    {
        List<Word> stages = currentStage.getLoader().getWords(groupId, 2);
        int index = 0;
        while (index < stages.size() && stages.get(index).wordId != levelId)
            index++;

        if (index == stages.size())
            return null;

        return stages.get((index + position) % stages.size());
    }

    private Word findStage(int listIndex, int stageIndex, int position)
    {
        List<Word> stages = currentStage.getLoader().getWords(listIndex, 2);
        int index = 0;
        while (index < stages.size() && stages.get(index).wordId != stageIndex)
            index++;

        if (index == stages.size())
            return null;

        return stages.get((index + position) % stages.size());
    }

    private GamePager<?> createGame(GameTypes.GameType gameType, int stageIndex, int tabIndex)
    {
        ContentIndexer resourceLoader = AppGlobal.requireInstance().getResourceLoader();
        GamePager<?> gamePager = null;
        switch (gameType)
        {
            case GAMETYPE_WRITE_WORD:
                gamePager = new PlainGamePager(stageIndex, resourceLoader);
                break;
            case GAMETYPE_LISTEN_CHOOSE:
                gamePager = new ScaledBoostedGamePager(stageIndex, resourceLoader);
                break;
            case GAMETYPE_CHOOSE_WORD:
                gamePager = new MinSizeGamePager(stageIndex, resourceLoader);
                break;
            case GAMETYPE_VOCABULARY:
                gamePager = new AutoAdvanceGamePager(stageIndex, resourceLoader);
                break;
            case GAMETYPE_MATCH_WORDS:
                gamePager = new DisabledGamePager(stageIndex, resourceLoader);
                break;
            case GAMETYPE_FIND_IMAGE:
                gamePager = new ScaledGamePager(stageIndex, resourceLoader);
                break;
            case GAMETYPE_LISTEN_WRITE:
                gamePager = new FixedGamePager(stageIndex, resourceLoader);
                break;
            default:
                break;
        }
        // currentGame is replaced before the null check, so an unhandled type such as
        // GAMETYPE_INVALID leaves it null and then throws.
        setCurrentGame(gamePager);
        if (gamePager == null)
            throw new IllegalStateException("No game created");

        gamePager.setTabIndex(tabIndex);
        return gamePager;
    }

    public GameListManager createStage(Context context, int stageIndex)
    {
        ContentIndexer resourceLoader = AppGlobal.requireInstance().getResourceLoader();
        GameListManager stage = new GameListManager(context.getApplicationContext(), stageIndex, resourceLoader);
        setCurrentStage(stage);
        return stage;
    }

    public GamePager<?> getCurrentGame()
    {
        return currentGame;
    }

    private void setCurrentGame(GamePager<?> game)
    {
        this.currentGame = game;
    }

    public void clearGame()
    {
        if (currentGame == null)
            return;

        currentGame.reset();
        currentGame = null;
    }

    public GameListManager getCurrentStage()
    {
        return currentStage;
    }

    private void setCurrentStage(GameListManager stage)
    {
        this.currentStage = stage;
    }

    /**
     * Calls load on the stage before dropping the reference; a no-op when no stage is set.
     */
    public void releaseStage()
    {
        if (currentStage != null)
        {
            currentStage.load();
            currentStage = null;
        }
    }

    /**
     * Each call saves a new UserPosition with all three boolean flags true; AppGlobal must already
     * be initialized.
     */
    private static void postProgress(int stageIndex, int wordIndex, GameTypes.GameType gameType)
    {
        PositionStore progressTracker = AppGlobal.requireInstance().getEventDispatcher();
        PositionStore.UserPosition position = new PositionStore.UserPosition(stageIndex, wordIndex, gameType, true, true, true);
        progressTracker.savePosition(position);
    }
}
