package com.peldenia.dt.entities;

import com.peldenia.dt.entities.intro.TeamAndGroupDoctor;

/**
 * 团队成员 (dteammembers): a member as the team's member list shows him; the same fields as a team
 * doctor picked for an introduction.
 */
public class TeamDoctorEntity extends TeamAndGroupDoctor {
}
