/*
 * Holds one WeChat user's conversation state for an enterprise account: a stack of visited menu
 * nodes whose top is the current position, plus the current custom menu. WeixinEngine pushes
 * matched nodes and pops finished ones, and emptying the stack marks the session done.
 */
package cn.com.torbelor.weixin.common;

import cn.com.torbelor.entity.weixin.common.EnterpriseAccount;
import cn.com.torbelor.entity.weixin.common.WeixinUser;

import java.util.Stack;

public class WeixinUserSession extends AbstractUserSession {

	private static final long serialVersionUID = 1757179477431005449L;

	protected Stack<AssembleNode> assembleNode = new Stack<AssembleNode>();
	protected WeixinUser winxinUser = null;
	protected EnterpriseAccount enterpriseAccount = null;
	protected AssembleNode currentMenu = null;

	public AssembleNode getCurrentMenu() {
		return currentMenu;
	}

	public void setCurrentMenu(AssembleNode currentMenu) {
		this.currentMenu = currentMenu;
	}

	/**
	 * Null nodes are ignored; a pushed node gets a back-reference to this session.
	 */
	public void pushAssembleNode(AssembleNode assemble) {
		if (assemble != null) {
			this.assembleNode.push(assemble);
			assemble.setSession(this);
		}
	}

	public AssembleNode popAssembleNode() {
		AssembleNode result = null;
		if (this.assembleNode.size() > 0) {
			result = this.assembleNode.pop();
		}

		// This check runs after every pop, even on an already empty stack, so popping an empty
		// session still marks it done.
		if (this.assembleNode.size() == 0) {
			this.done();
		}

		return result;
	}

	/**
	 * Returns null instead of throwing when the stack is empty.
	 */
	public AssembleNode getCurrentAssembleNode() {
		return this.assembleNode.size() > 0 ? this.assembleNode.peek() : null;
	}

	/**
	 * Returns the live stack, so size checks and changes made by callers act on the session
	 * itself.
	 */
	public Stack<AssembleNode> getAssembleNode() {
		return assembleNode;
	}

	public WeixinUser getWinxinUser() {
		return winxinUser;
	}

	public void setWinxinUser(WeixinUser winxinUser) {
		this.winxinUser = winxinUser;
	}

	public EnterpriseAccount getEnterpriseAccount() {
		return enterpriseAccount;
	}

	public void setEnterpriseAccount(EnterpriseAccount enterpriseAccount) {
		this.enterpriseAccount = enterpriseAccount;
	}

}
