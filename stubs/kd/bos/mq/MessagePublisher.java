/*
 * Stand-in for the business platform's message publisher: it appends to its queue's messages.
 */
package kd.bos.mq;

import java.util.List;

public class MessagePublisher {

    private final List<Object> queue;

    MessagePublisher(List<Object> queue) {
        this.queue = queue;
    }

    public void publish(Object message) {
        queue.add(message);
    }

    public void close() {
    }
}
