/*
 * Client side of the server's mail module: each operation builds a MailMessage or JPack, wraps it
 * with an operation key, sends it to the module through the Server and, where needed, turns the
 * reply back into objects. Sending mail with attachments is a multi-step exchange. A first request
 * returns a message ID, each asset is then streamed in chunks tagged with that ID and a unique
 * attachment name, and a final request closes the message, marking it for deletion if the upload
 * did not complete. Instances are cached per Server through weak references.
 */
package com.norridex.cumulus.db.mail;

import com.norridex.cumulus.Asset;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.InputDataStream;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.server.services.mail.MailMessage;
import com.norridex.cumulus.server.services.mail.MailServerConfiguration;
import com.norridex.cumulus.server.services.mail.MailServerConfigurations;
import com.norridex.cumulus.utils.JPack;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Provides access to the mail capabilities of a cumulus server.<br/>
 * To obtain an instance of this class, use the method {@link MailManager#getInstance(com.norridex.cumulus.Server)}
 *
 */
public class MailManager {
   /**
    * Identifier of the server module that receives every request built by the private sendMessage.
    */
   private static final String SERVER_MODULE = "{465d45d8-a733-41a9-a960-6c4e595294ee}";

   /**
    * The same key carries the operation code in requests and the new message's GUID in the reply
    * to MESSAGE_ID_SEND_MESSAGE.
    */
   private static final int KEY_MESSAGE_ID = JPack.buildKey("Mess");
   private static final int KEY_DATA = JPack.buildKey("Data");

   private static final int MESSAGE_ID_GET_CONFIGURATIONS = JPack.buildKey("Read");
   private static final int MESSAGE_ID_SET_CONFIGURATIONS = JPack.buildKey("Writ");
   private static final int MESSAGE_ID_TEST_CONFIGURATION = JPack.buildKey("Test");
   private static final int MESSAGE_ID_SEND_MESSAGE = JPack.buildKey("Send");
   private static final int MESSAGE_ID_SEND_NOTIFICATION_MESSAGE = JPack.buildKey("SenN");
   private static final int MESSAGE_ID_SEND_MESSAGE_FINISHED = JPack.buildKey("SenF");
   private static final int MESSAGE_ID_DELETE_MESSAGES = JPack.buildKey("DelM");
   private static final int MESSAGE_ID_SEND_MESSAGE_ASSET = JPack.buildKey("SenA");

   private static final int TEST_CONFIGURATION_OPTION_CONFIGURATION = JPack.buildKey("Cnfg");
   private static final int MESSAGE_ID_GET_QUEUE_INFORMATION = JPack.buildKey("Queu");

   /**
    * Keys are held weakly by the WeakHashMap and values are WeakReferences, so this cache keeps
    * neither a Server nor its manager alive.
    */
   private static Map<Server,WeakReference> instances = new WeakHashMap<Server,WeakReference>();

   private Server server;

   /**
    * Creates a new instance of this class.<br/>
    * This method may only be called with a not-null reference to a server.
    *
    * @param server server this instance is communicating with.
    * @throws NullPointerException if the server parameter is <code>null</code>
    */
   private MailManager(Server server) {
      if (server == null) {
         throw new NullPointerException("server must be not null.");
      }
      this.server = server;
   }


   /**
    * Returns an instance of this class that handles the mail requests
    * for the given server.
    *
    * @param server reference to the server that shall handle requests
    * @return the mail manager for the given server.
    */
   public static MailManager getInstance(Server server) {
      MailManager result = null;

      WeakReference ref = instances.get(server);
      if (ref != null) {
         result = (MailManager) ref.get();
      }

      // A null result covers both a server seen for the first time and a manager that has since
      // been collected. Either way a new manager replaces the entry.
      if (result == null) {
         result = new MailManager(server);
         instances.put(server, new WeakReference<MailManager>(result));
      }

      return result;
   }


   /**
    * Returns the {@link CumulusSession} this mail manager is referring to.
    *
    * @return session the class is connected to
    */
   public CumulusSession getCumulusSession() {
      return server.getCumulusSession();
   }


   public void sendMessage(String from, String recipients, String ccRecipients, String bccRecipients, String subject, String bodyText,
                           Collection<Asset> assetsToAttach) throws CumulusException {
      MailMessage mailMessage = new MailMessage();
      mailMessage.setFrom(from);
      mailMessage.setRecipients(recipients);
      mailMessage.setCCRecipients(ccRecipients);
      mailMessage.setBCCRecipients(bccRecipients);
      mailMessage.setSubject(subject);
      mailMessage.setBody(bodyText);
      // Tells the server whether asset chunks will follow. It is only enabled when at least one
      // asset is given.
      mailMessage.setAssetSupportEnabled(assetsToAttach != null && !assetsToAttach.isEmpty());
      JPack result = sendMessage(MESSAGE_ID_SEND_MESSAGE, mailMessage.getPack());

      // With an empty reply no message ID exists, so no assets are sent and no finishing request
      // is made.
      if (result.countItems() > 0) {
         GUID messageID = result.getGUID(KEY_MESSAGE_ID);

         mailMessage = new MailMessage();
         mailMessage.setMessageID(messageID);

         // Starts true only when there is nothing to attach. Otherwise it becomes true only after
         // the last asset's data has been sent, so an exception in between leaves it false for the
         // finally block.
         boolean sentAllAssets = assetsToAttach == null || assetsToAttach.isEmpty();
         try {
            // attachment names already in use; a repeated name gets a number appended before its suffix
            Set<String> alreadyUsedNames = new HashSet<String>();

            // send all assets, each one in chunks
            for (Iterator<Asset> it = assetsToAttach != null ? assetsToAttach.iterator() : Collections.<Asset>emptyList().iterator(); it.hasNext();) {
               Asset asset = it.next();

               String wantedFileName = asset.getOriginalName();

               // avoid conflicts
               String fileName;
               if (!alreadyUsedNames.contains(wantedFileName)) {
                  fileName = wantedFileName;
               }
               else {
                  // Worked example: a second "report.pdf" becomes "report1.pdf" and a third
                  // becomes "report2.pdf". A dot at index 0, as in ".cfg", is not treated as a
                  // suffix, so that name becomes ".cfg1". A name without a dot, such as "notes",
                  // becomes "notes1".
                  int lastDotIdx = wantedFileName.lastIndexOf('.');
                  boolean needsSuffixSupport = lastDotIdx > 0;
                  String baseName = needsSuffixSupport ? wantedFileName.substring(0, lastDotIdx) : wantedFileName;
                  String suffix = needsSuffixSupport ? wantedFileName.substring(lastDotIdx) : "";

                  int i = 0;
                  String testName = new StringBuilder(baseName).append(++i).append(suffix).toString();
                  while (alreadyUsedNames.contains(testName)) {
                     testName = new StringBuilder(baseName).append(++i).append(suffix).toString();
                  }
                  fileName = testName;
               }
               // The chosen name is recorded, not only the wanted one, so a later asset literally
               // named "report1.pdf" is also renamed instead of clashing.
               alreadyUsedNames.add(fileName);
               // The same MailMessage, holding the message ID, is reused for every chunk; only the
               // asset ID and the data change.
               mailMessage.setAssetID(fileName);


               // prepare attachment
               InputDataStream inputDataStream = asset.openInputDataStream();
               try {
                  // send data of the asset
                  byte[] data = new byte[65536];
                  // Loops on the size reported by the stream and stops early if the stream ends
                  // first. Example: 150000 bytes are sent as chunks of 65536, 65536 and 18928
                  // bytes.
                  for (long toCopy = inputDataStream.getSize(); toCopy > 0;) {
                     int bytesRead = inputDataStream.read(data);
                     if (bytesRead == -1) {
                        break;
                     }
                     byte[] bufferToSend = data;
                     // A short read is copied into an array of exactly that length, so stale bytes
                     // left in the shared buffer are not sent.
                     if (bytesRead < data.length) {
                        bufferToSend = new byte[bytesRead];
                        System.arraycopy(data, 0, bufferToSend, 0, bytesRead);
                     }
                     mailMessage.setAssetData(bufferToSend);

                     sendMessage(MESSAGE_ID_SEND_MESSAGE_ASSET, mailMessage.getPack());
                     toCopy -= bytesRead;
                  }
               }
               catch (IOException e) {
                  // Only the message of the IOException is kept. The inner finally still closes
                  // the stream, and the outer finally still finishes the message.
                  throw new CumulusException(e.getMessage());
               }
               finally {
                  inputDataStream.close();
               }

               // Reaching here after the final asset means every asset's data went out.
               if (!it.hasNext()) {
                  sentAllAssets = true;
               }
            }
         }
         finally {
            // finish the message; if not all assets were sent, it is marked for deletion
            if (!sentAllAssets) {
               // Runs whenever a message ID was received, even when an asset upload threw, so the
               // server learns whether to complete or discard the message.
               mailMessage = new MailMessage();
               mailMessage.setMessageID(messageID);
               mailMessage.markForDeletion(true);
               sendMessage(MESSAGE_ID_SEND_MESSAGE_FINISHED, mailMessage.getPack());
            }
            else {
               mailMessage = new MailMessage();
               mailMessage.setMessageID(messageID);
               sendMessage(MESSAGE_ID_SEND_MESSAGE_FINISHED, mailMessage.getPack());
            }
         }
      }
   }


   public void sendNotificationMessage(MailServerConfiguration.NotificationsLevel level, String message) throws CumulusException {
      MailMessage mailMessage = new MailMessage();
      // The numeric ID of the notification level travels in the subject field, and the text
      // travels in the body.
      mailMessage.setSubject(String.valueOf(level.getID()));
      mailMessage.setBody(message);

      sendMessage(MESSAGE_ID_SEND_NOTIFICATION_MESSAGE, mailMessage.getPack());
   }


   /**
    * Each sub-package of the reply becomes one MailMessage. A null reply yields an empty list.
    */
   public List<MailMessage> getQueueInformation() {
      List<MailMessage> result = new ArrayList<MailMessage>();

      JPack resultPack = sendMessage(MESSAGE_ID_GET_QUEUE_INFORMATION, null);
      if (resultPack != null) {
         int itemCount = resultPack.countItems();
         for (int i = 0; i < itemCount; i++) {
            result.add(new MailMessage(resultPack.getPackageAt(i)));
         }
      }

      return result;
   }



   /**
    * IDs are packed in the order given. An empty list still sends a request, carrying an empty
    * list pack.
    */
   public void deleteMessages(List<GUID> messageIDs) {
      JPack idPack = JPack.newListPack();
      for (GUID messageID : messageIDs) {
         idPack.putGUIDAt(messageID);
      }

      sendMessage(MESSAGE_ID_DELETE_MESSAGES, idPack);
   }


   public MailServerConfigurations getMailServerConfigurations() throws CumulusException {
      // The returned configurations get callbacks that route their save and test actions back
      // through this manager's server connection.
      return new MailServerConfigurations(sendMessage(MESSAGE_ID_GET_CONFIGURATIONS, null), new MailServerConfigurations.Saver() {
         public void save(JPack pack) {
            saveMailServerConfigurations(pack);
         }


         public void testConnection(String recipient, JPack pack) {
            testMailServerConfiguration(recipient, pack);
         }
      });
   }


   private void saveMailServerConfigurations(JPack pack) throws CumulusException {
      sendMessage(MESSAGE_ID_SET_CONFIGURATIONS, pack);
   }


   private void testMailServerConfiguration(String recipient, JPack pack) throws CumulusException {
      MailMessage mailMessage = new MailMessage();
      mailMessage.setRecipients(recipient);

      JPack msgPack = mailMessage.getPack();
      // The configuration under test travels inside the message pack, next to the recipient, under
      // its own key.
      msgPack.putPackage(TEST_CONFIGURATION_OPTION_CONFIGURATION, pack);

      sendMessage(MESSAGE_ID_TEST_CONFIGURATION, msgPack);
   }


   /**
    * Common envelope for all requests: the operation code goes under KEY_MESSAGE_ID and the
    * optional parameters under KEY_DATA. Returns null when the server sends no bytes, so callers
    * that read the reply must allow for null.
    */
   private JPack sendMessage(int message, JPack parameterPack) throws CumulusException {
      JPack result = null;

      JPack msg = JPack.newRecordPack();
      msg.putInt(KEY_MESSAGE_ID, message);
      if (parameterPack != null) {
         msg.putPackage(KEY_DATA, parameterPack);
      }
      byte[] bytes = server.sendServerModuleMessage(SERVER_MODULE, msg.getData());
      if (bytes != null) {
         result = new JPack(bytes);
      }
      return result;
   }
}
