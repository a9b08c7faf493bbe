package api;

import java.util.List;
import java.util.Map;

/**
 * Visitor operations. Instances come from ServiceFactory.createVisitorService, which calls init
 * with the callback before handing them out.
 */
public interface VisitorService extends WebService {
    List<model.Record> queryRecords(String key, String filter, String type, int page, int size, String start,
            String end);

    List<model.Item> queryItems(int type, int status, int year, int page, int size, String key, String start,
            String end);

    model.Detail getDetail(String id);

    Map<String, String> getProperties(String id);

    model.Item getItem(int id);

    boolean isAvailable(String id);

    List<model.Tag> getTags(String id);

    model.Summary getSummary(String key, int type, String date);

    List<model.Detail> queryDetails(String key, String filter, String type, int page, int size, String start,
            String end);

    List<model.Option> getOptions(String key, int type);

    int count(String key, String filter, String type);

    model.Item findItem(int id);

    boolean exists(String id);

    model.Item getItemByKey(String key);

    List<model.LogEntry> getLogs(String key, int type, String filter, String start, String end);

    /**
     * submit and update take the same thirteen positional arguments: ten strings, then three ints.
     * Call sites must keep this exact order, because a swapped string or int still compiles.
     */
    boolean submit(String field1, String field2, String field3, String field4, String field5, String field6,
            String field7, String field8, String field9, String field10, int option1, int option2, int option3);

    int countBy(String key, int type, String filter);

    List<model.Entry> getEntries(String key, int page, int size);

    model.Detail findDetail(String key, String filter, String type);

    model.Record getRecord(String id);

    model.Record findRecord(String key, String filter, int type, String date);

    boolean update(String field1, String field2, String field3, String field4, String field5, String field6,
            String field7, String field8, String field9, String field10, int option1, int option2, int option3);
}
