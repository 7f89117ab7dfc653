package net.quaritor.mobicontrol.enterprise.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.email.provider.EmailProviderStandIn;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.exchange.adapter.Serializer;

import java.util.List;

import net.quaritor.mobicontrol.enterprise.cert.KeyChainManagerProvider;
import net.quaritor.mobicontrol.enterprise.cert.KeyChainSetup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The e-mail app's provider is the stand-in; the Exchange app is installed but its service does
 * not answer, so Exchange accounts are validated by the agent's own HTTP check against a server
 * on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailAccountManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private EmailAccountManager manager;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(EmailProviderStandIn.class, "com.android.email.provider");
        // EmailServiceProvider takes a KeyChain manager, which needs the KeyChain service and CA
        // store in place.
        KeyChainSetup.install(app);
        final PackageInfo exchange = new PackageInfo();
        exchange.packageName = "com.android.exchange";
        // Only the package entry is needed for the manager to see the Exchange app; one test
        // deletes it.
        shadowOf(app.getPackageManager()).installPackage(exchange);
        // Any bind to the Exchange action fails here.
        shadowOf(app).declareActionUnbindable("com.android.email.EXCHANGE_INTENT");
        manager = new EmailServiceProvider(app, new Handler(Looper.getMainLooper()), new KeyChainManagerProvider(app).get()).get();
    }

    private static PopImapEmailAccountInfo popImap(final String address) {
        final PopImapEmailAccountInfo info = new PopImapEmailAccountInfo();
        info.emailAddress = address;
        info.displayName = "Work mail";
        info.password = "secret";
        info.accountType = "com.android.email";
        info.incomingProtocol = "imap";
        info.incomingHost = "imap.example.com";
        // Port 993 with SSL on; the test expects shouldUseSsl() to be true on the stored incoming
        // HostAuth.
        info.incomingPort = 993;
        info.incomingUseSSL = true;
        info.outgoingProtocol = "smtp";
        info.outgoingHost = "smtp.example.com";
        info.outgoingPort = 587;
        info.outgoingRequireLogin = true;
        // Read back later as the account's mSyncLookback.
        info.syncLookback = 3;
        return info;
    }

    private static EasEmailAccountInfo exchange(final String address, final String server) {
        final EasEmailAccountInfo info = new EasEmailAccountInfo();
        info.emailAddress = address;
        info.displayName = "Exchange";
        info.accountType = "com.android.exchange";
        info.domain = "corp";
        info.userName = "jdoe";
        info.password = "secret";
        info.serverAddress = server;
        return info;
    }

    @Test
    public void popImapAccountIsCreatedFoundModifiedAndDeleted() throws Exception {
        assertTrue(manager.createAccount(popImap("jdoe@example.com")));
        assertTrue(manager.isAccountAvailable("jdoe@example.com", "com.android.email"));
        assertEquals(1, manager.getAccountsCount());
        // The native id is the provider's account row id, so Account.restoreAccountWithId can load
        // it.
        final long id = manager.getNativeAccountId("jdoe@example.com");
        final Account stored = Account.restoreAccountWithId(app, id);
        assertEquals(3, stored.mSyncLookback);
        final HostAuth incoming = HostAuth.restoreHostAuthWithId(app, stored.mHostAuthKeyRecv);
        assertEquals("imap.example.com", incoming.mAddress);
        assertTrue(incoming.shouldUseSsl());
        // Creating a POP/IMAP account also starts EmailSetupActivity.
        assertEquals(EmailSetupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        final PopImapEmailAccountInfo changed = popImap("jdoe@example.com");
        changed.displayName = "Home mail";
        assertTrue(manager.modifyAccount(changed));
        assertEquals("Home mail", Account.restoreAccountWithId(app, id).mDisplayName);
        // Modifying an address that has no account returns false; it does not create one.
        assertFalse(manager.modifyAccount(popImap("nobody@example.com")));

        manager.deleteAccount("jdoe@example.com", "com.android.email");
        assertFalse(manager.isAccountAvailable("jdoe@example.com", "com.android.email"));
        // -1 means no account has that address.
        assertEquals(-1, manager.getNativeAccountId("jdoe@example.com"));
        assertEquals(0, manager.getAccountsCount());
    }

    @Test
    public void exchangeAccountIsValidatedAgainstItsServer() throws Exception {
        try (ExchangeServerStandIn server = new ExchangeServerStandIn()) {
            assertTrue(manager.createAccount(exchange("jdoe@corp.example", server.address())));
            final Account account = Account.restoreAccountWithAddress(app, "jdoe@corp.example");
            assertEquals("14.1", account.mProtocolVersion);
            assertEquals("eas", HostAuth.restoreHostAuthWithId(app, account.mHostAuthKeyRecv).mProtocol);

            // Without the version headers, validation of the next account must fail.
            server.easHeaders = false;
            assertFalse(manager.createAccount(exchange("other@corp.example", server.address())));
            server.easHeaders = true;
            // A 401 answer fails creation.
            server.status = 401;
            assertFalse(manager.createAccount(exchange("other@corp.example", server.address())));
            // A 403 answer fails creation too, and the last broadcast must carry ACCESS_DENIED.
            server.status = 403;
            assertFalse(manager.createAccount(exchange("other@corp.example", server.address())));
            final List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
            assertEquals(EmailErrorCode.ACCESS_DENIED.getNativeError(), broadcasts.get(broadcasts.size() - 1)
                    .getBundleExtra(BaseEmailAccountInfo.ACTION_EMAIL_CREATE + ".bundle").getInt(BaseEmailAccountInfo.EXTRA_CONFIG_RESULT));
            assertFalse(manager.isAccountAvailable("other@corp.example", "com.android.exchange"));
            // Only the first account exists after the three failed attempts.
            assertEquals(1, manager.getAccountsCount());
        }
    }

    @Test
    public void folderSyncReportsFailureAfterASuccessfulAnswer() throws Exception {
        try (ExchangeServerStandIn server = new ExchangeServerStandIn()) {
            assertTrue(manager.createAccount(exchange("jdoe@corp.example", server.address())));
            final Account account = Account.restoreAccountWithAddress(app, "jdoe@corp.example");
            // restoreAccountWithAddress fills in only the HostAuth key, so the loaded receive
            // HostAuth is set on the account before ExchangeSyncService gets it.
            account.mHostAuthRecv = HostAuth.restoreHostAuthWithId(app, account.mHostAuthKeyRecv);
            // FolderSync answered with status 12, a failing one.
            server.folderSync = new Serializer().start(470).start(460).text("12").end().end().toByteArray();
            assertEquals(EmailErrorCode.FOLDER_SYNC_ERROR.getNativeError(),
                    new ExchangeSyncService(app, account, "device").startFolderSync().getInt("validate_result_code"));
            server.easHeaders = false;
            assertEquals(EmailErrorCode.UNSPECIFIED_EXCEPTION.getNativeError(),
                    new ExchangeSyncService(app, account, "device").startFolderSync().getInt("validate_result_code"));
        }
    }

    @Test
    public void exchangeAccountNeedsTheExchangeApp() throws Exception {
        // Without the Exchange app, creation must fail before any account is stored.
        shadowOf(app.getPackageManager()).deletePackage("com.android.exchange");
        try {
            // Port 1 on the loopback address is never reached; the test expects a
            // RuntimeException, and falls through to the AssertionError if none is thrown.
            manager.createAccount(exchange("jdoe@corp.example", "127.0.0.1:1"));
        } catch (RuntimeException expected) {
            assertEquals(0, manager.getAccountsCount());
            return;
        }
        throw new AssertionError("created without the Exchange app");
    }

    @Test
    public void setupActivityBroadcastsTheChoosersResult() throws Exception {
        final Bundle extras = new Bundle();
        // The activity reads the account under the "accountInfo" extra.
        extras.putParcelable("accountInfo", popImap("jdoe@example.com"));
        final ActivityController<EmailSetupActivity> controller = Robolectric.buildActivity(EmailSetupActivity.class,
                new Intent().putExtras(extras)).create();
        // The account chooser is started from a background task.
        ShadowActivity.IntentForResult chooser = null;
        // Waits up to 500 rounds of 10 ms, about 5 s, idling the main looper each time so that
        // work posted by the background task runs, until the chooser's start appears.
        for (int i = 0; i < 500 && chooser == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(controller.get()).peekNextStartedActivityForResult();
            Thread.sleep(10);
        }
        // Cancelling the chooser must make the activity broadcast a failure and finish.
        shadowOf(controller.get()).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);

        final List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        final Intent result = broadcasts.get(broadcasts.size() - 1);
        assertEquals(BaseEmailAccountInfo.ACTION_EMAIL_CREATE, result.getAction());
        // The result bundle sits under the action name followed by ".bundle".
        final Bundle bundle = result.getBundleExtra(BaseEmailAccountInfo.ACTION_EMAIL_CREATE + ".bundle");
        assertNotNull(bundle);
        assertEquals("jdoe@example.com", bundle.getString(BaseEmailAccountInfo.EXTRA_CONFIG_EMAIL));
        assertEquals(EmailErrorCode.UNSPECIFIED_EXCEPTION.getNativeError(), bundle.getInt(BaseEmailAccountInfo.EXTRA_CONFIG_RESULT));
        assertTrue(controller.get().isFinishing());
    }
}
