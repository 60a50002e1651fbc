/*
 * Waits 500 ms on its own thread, then sends an empty message 999 to the activity's syncHandler.
 * If the wait is interrupted or any exception is thrown, the message is skipped without notice.
 */
package com.velverix.enterprisecontact.activity;

final class SyncDelayThread
  extends Thread
{
  final MainActivity activity;
  
  SyncDelayThread(MainActivity activity)
  {
    this.activity = activity;
  }
  
  public final void run()
  {
    try
    {
      Thread.sleep(500L);
      this.activity.syncHandler.sendEmptyMessage(999);
    }
    catch (Exception e) {}
    super.run();
  }
}
