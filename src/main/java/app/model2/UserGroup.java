/*
 * Groups a named list of User objects and orders groups by name. The name-only constructor starts
 * an empty list, while the two-argument constructor keeps the list it is given, which may be null.
 * getUserCount reports 0 for a null list.
 */
package app.model2;

import com.raltarel.civetphone.model.bean.User;

import java.util.ArrayList;
import java.util.List;

public class UserGroup implements Comparable<UserGroup> {

    public String name;

    public List<User> users;


    public UserGroup(String name){
        this.name = name;
        this.users = new ArrayList<User>();
    }

    @Override
    public int compareTo(UserGroup another) {
        if (another == null){
            // A null group compares equal to any group.
            return 0;
        }

        // Case-sensitive order from String.compareTo, so "Zed" sorts before "amy"; both names must
        // be non-null.
        return getName().compareTo(another.getName());
    }


    public UserGroup(String name, List<User> users){
        this.name = name;
        this.users = users;
    }


    public int getUserCount(){
        int count = 0;
        if (users != null){
            count =  users.size();
        }

        return count;
    }


    public String getName() {
        return name;
    }


    public List<User> getUsers() {
        return users;
    }
}
