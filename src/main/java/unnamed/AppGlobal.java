/*
 * Holds one process-wide instance that creates and hands out the app's shared service objects. The
 * first getInstance call with a Context marks the instance initialized and runs setup, which
 * builds every service from that Context, installs the notification-opened handler and reads the
 * app's version name. Code that has no Context reaches the same instance through requireInstance,
 * which throws until getInstance has run once. The getters only return the references setup
 * assigned and build nothing lazily.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.norvotix.base.global.FileDownload;
import com.norvotix.base.global.Notifications;

public class AppGlobal
{
    /**
     * Raised once by getInstance and never cleared, so setup runs at most once per process;
     * requireInstance checks it to refuse access before setup.
     */
    private boolean initialized = false;
    private GameSession gameSession = null;
    private ContentIndexer resourceLoader = null;
    private AppPreferences settings = null;
    private DataSyncController storage = null;
    private FileDownload fileDownload = null;
    private BannerAdManager soundManager = null;
    private Notifications notifications = null;
    private PurchaseManager progressTracker = null;
    private ReviewDataLoader playerProfile = null;
    private WordLoader rewardManager = null;
    private boolean loaded = false;

    private GameCache gameCache = null;
    private StatTracker scoreTracker = null;

    private BitmapUtils.MemoryClass configProvider;
    private Context appContext;
    private PositionStore eventDispatcher;
    private String appVersion;

    private MediaLibrary serverClient = null;
    private SavedGamesManager savedGames = null;
    private AchievementUpdater tutorialManager = null;
    private ZendeskSupport colorManager = null;
    private StatisticsManager dictionary = null;
    private TutorialManager lessonManager = null;

    /**
     * Private, so the only instance is the one InstanceHolder creates; the assignments repeat the
     * field initializers, leaving every service null until setup runs.
     */
    private AppGlobal()
    {
        this.initialized = false;
        this.gameSession = null;
        this.resourceLoader = null;
        this.settings = null;
        this.storage = null;
        this.fileDownload = null;
        this.soundManager = null;
        this.notifications = null;
        this.progressTracker = null;
        this.playerProfile = null;
        this.rewardManager = null;
        this.loaded = false;
        this.gameCache = null;
        this.scoreTracker = null;
        this.serverClient = null;
        this.tutorialManager = null;
        this.colorManager = null;
        this.dictionary = null;
        this.lessonManager = null;
    }

    /**
     * The JVM builds the instance the first time InstanceHolder is touched, on the first
     * getInstance or requireInstance call, and class initialization guarantees it is built once.
     */
    private static class InstanceHolder
    {
        static final AppGlobal instance = new AppGlobal();
    }

    /**
     * Synchronized on the class, so two threads racing on the first call cannot both run setup; a
     * Context passed after the first call is ignored.
     */
    public static synchronized AppGlobal getInstance(final Context context)
    {
        if (!InstanceHolder.instance.initialized)
        {
            // The flag is raised before setup, so a constructor inside setup that calls
            // requireInstance gets this instance instead of an exception, but only fields assigned
            // earlier in setup are non-null then.
            InstanceHolder.instance.initialized = true;
            InstanceHolder.instance.setup(context);
        }
        return InstanceHolder.instance;
    }

    /**
     * Entry point for callers without a Context, such as GameSession and SavedGamesManager; being
     * synchronized too, another thread waits here while getInstance is still inside setup.
     */
    public static synchronized AppGlobal requireInstance()
    {
        if (!InstanceHolder.instance.initialized)
        {
            throw new IllegalStateException("no context provided");
        }
        return InstanceHolder.instance;
    }

    /**
     * The Context kept here is the one first passed to getInstance and stays referenced by the
     * singleton for the life of the process.
     */
    private void setup(Context context)
    {
        this.appContext = context;
        this.gameSession = new GameSession();
        this.settings = new AppPreferences(context);
        this.storage = new DataSyncController(context);
        this.resourceLoader = new ContentIndexer(context);
        this.fileDownload = new FileDownload(context);
        this.soundManager = new BannerAdManager(context);
        this.notifications = new Notifications(context);
        this.progressTracker = new PurchaseManager(context);
        this.playerProfile = new ReviewDataLoader(context);
        this.rewardManager = new WordLoader(context);
        this.gameCache = new GameCache();
        this.scoreTracker = new StatTracker();
        this.eventDispatcher = new PositionStore(context);
        this.configProvider = BitmapUtils.chooseMemoryClass(context);
        this.serverClient = new MediaLibrary(context);
        this.savedGames = new SavedGamesManager(context);
        this.tutorialManager = new AchievementUpdater(context);
        this.colorManager = new ZendeskSupport();
        this.dictionary = new StatisticsManager(context);
        this.lessonManager = new TutorialManager(context);
        // Registered globally, so opened notifications are routed to an OfferNotificationHandler
        // built on the same Context.
        NotificationBuilder.setNotificationOpenedHandler(new OfferNotificationHandler(context));

        // Starts empty, and getAppVersion returns this empty string when the package lookup below
        // fails.
        appVersion = "";
        try
        {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // The failure is only logged; setup still completes with every service already created
            // above.
            Log.e("AppGlobal", "setupUIElements >> package name not found");
        }
    }

    public GameSession getGameSession()
    {
        return gameSession;
    }

    public ContentIndexer getResourceLoader()
    {
        return resourceLoader;
    }

    public AppPreferences getSettings()
    {
        return settings;
    }

    public DataSyncController getStorage()
    {
        return storage;
    }

    public FileDownload getFileDownload()
    {
        return fileDownload;
    }

    public BannerAdManager getSoundManager()
    {
        return soundManager;
    }

    public Notifications getNotifications()
    {
        return notifications;
    }

    public PurchaseManager getProgressTracker()
    {
        return progressTracker;
    }

    public ReviewDataLoader getPlayerProfile()
    {
        return playerProfile;
    }

    public WordLoader getRewardManager()
    {
        return rewardManager;
    }

    public GameCache getGameCache()
    {
        return gameCache;
    }

    public StatTracker getScoreTracker()
    {
        return scoreTracker;
    }

    public PositionStore getEventDispatcher()
    {
        return eventDispatcher;
    }

    public String getAppVersion()
    {
        return appVersion;
    }

    public BitmapUtils.MemoryClass getConfigProvider()
    {
        return configProvider;
    }

    public MediaLibrary getServerClient()
    {
        return serverClient;
    }

    public SavedGamesManager getSavedGames()
    {
        return savedGames;
    }

    public AchievementUpdater getTutorialManager()
    {
        return tutorialManager;
    }

    public ZendeskSupport getColorManager()
    {
        return colorManager;
    }

    public StatisticsManager getDictionary()
    {
        return dictionary;
    }

    public TutorialManager getLessonManager()
    {
        return lessonManager;
    }
}
