package com.valbenix.norbezo.model;

//用户的封禁信息, 与用户同 idx
public class DKUserForbid extends DKBase {
}
