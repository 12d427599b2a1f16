/*
 * Holds one group name in a static field, so every instance, the static setter and getter, and the
 * one-argument constructor all read and write the same value.
 */
package esso.solar.Adapters;

public class GroupAdapter {
    public static String GroupName;
    public GroupAdapter() {
    }

    public static void setGroupName(String groupName) {
        GroupName = groupName;
    }

    public GroupAdapter(String GroupName){
        this.GroupName = GroupName;
    }

    public static String getGroupName() {
        return GroupName;
    }
}
