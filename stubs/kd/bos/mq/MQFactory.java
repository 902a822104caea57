/*
 * Stand-in for the business platform's message queue: what is published is kept in memory per
 * queue, where a reader of this process finds it.
 */
package kd.bos.mq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MQFactory {

    private static final MQFactory INSTANCE = new MQFactory();

    private final Map<String, List<Object>> queues = new HashMap<>();

    public static MQFactory get() {
        return INSTANCE;
    }

    /**
     * region is ignored here, and messages never leave this process, unlike the platform's broker.
     */
    public MessagePublisher createSimplePublisher(String region, String queue) {
        return new MessagePublisher(getMessages(queue));
    }

    /** What has been published on the queue, oldest first. */
    public List<Object> getMessages(String queue) {
        return queues.computeIfAbsent(queue, k -> new ArrayList<>());
    }
}
