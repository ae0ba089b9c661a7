/*
 * Pairs one association's info with its list of video-list entries in final fields set only by the
 * constructors. The no-argument constructor fills both with empty objects, so in that case neither
 * getter returns null.
 */
package com.peldenia.dt.entities.association;

import java.util.ArrayList;
import java.util.List;

public class AssociationEntity {
    public AssociationEntity(){
        this.associationInfo = new AssociationInfo();
        this.associationVideoListEntities = new ArrayList<AssociationVideoListEntity>();
    }
    /**
     * Stores both references as given. The list is not copied, so later changes by the caller show
     * through getAssociationVideoListEntities.
     */
    public AssociationEntity(AssociationInfo associationInfo, List<AssociationVideoListEntity> associationVideoListEntities) {
        this.associationInfo = associationInfo;
        this.associationVideoListEntities = associationVideoListEntities;
    }
    public AssociationInfo getAssociationInfo() {
        return associationInfo;
    }

    public List<AssociationVideoListEntity> getAssociationVideoListEntities() {
        return associationVideoListEntities;
    }

    private final AssociationInfo associationInfo;

    private final List<AssociationVideoListEntity> associationVideoListEntities;

}
