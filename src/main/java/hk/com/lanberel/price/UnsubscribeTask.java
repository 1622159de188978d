/*
 * Timer task that sends an unsubscribe for every topic the subscriber has recorded. If the
 * connection is null, the status read throws, and the exception is caught and printed.
 */
package hk.com.lanberel.price;

import java.util.TimerTask;

class UnsubscribeTask extends TimerTask {

    final PriceSubscriber subscriber;

    UnsubscribeTask(PriceSubscriber s) {
        this.subscriber = s;
    }

    @Override
    public void run() {
        try {
            String log = "MessageListener : pmpConnection : " + "unsubscribeTopics  " + subscriber.connection.getStatus();
            subscriber.unsubscribeTopics();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
