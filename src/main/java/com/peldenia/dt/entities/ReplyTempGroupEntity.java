/*
 * Groups the quick-reply entities that share a group id. equals compares only groupId, so two
 * groups with id "a" but different names are equal. compareTo compares the group against a single
 * ReplyTempEntity instead of another group.
 */
package com.peldenia.dt.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * 快速回复小组
 */
public class ReplyTempGroupEntity  implements Comparable<ReplyTempEntity>{

	private String groupId;
	private String groupName;
	/**
	 * Starts as an empty ArrayList, but setReplyTempEntities can replace it with any list, null
	 * included.
	 */
	private List<ReplyTempEntity> replyTempEntities = new ArrayList<>();

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public List<ReplyTempEntity> getReplyTempEntities() {
		return replyTempEntities;
	}

	public void setReplyTempEntities(List<ReplyTempEntity> replyTempEntities) {
		this.replyTempEntities = replyTempEntities;
	}

	@Override
	public boolean equals(Object another) {
		if (this==another){
			return true;
		}
		if (another==null){
			return false;
		}
		// The getClass check means an instance of a subclass is never equal to a plain
		// ReplyTempGroupEntity.
		if (getClass()!=another.getClass()){
			return false;
		}
		ReplyTempGroupEntity replyTempGroupEntity = (ReplyTempGroupEntity) another;
		// Calls equals on this object's groupId, so groupId must be non-null at this point.
		if (!this.groupId.equals(replyTempGroupEntity.getGroupId())){
			return false;
		}
		return true;
	}

	@Override
	public int compareTo(ReplyTempEntity replyTempEntity) {
		// Returns 0 only when this groupId is non-null and equals the entity's getGroupid(). Every
		// other case returns -1, including a null groupId: with "a" and "a" the result is 0, with
		// "a" and "b" it is -1.
		if (this.groupId != null && groupId.equals(replyTempEntity.getGroupid())) {
			return 0;
		}
		return -1;
	}
}
