package com.raltarel.civetphone.model.query;

/** Which comments of a post to read: the comments (1) or the account's own posts' comments (2). */
public class CommentQuery {

	public int recordType = 1;
}
