/*
 * Serializable mutable bean mixing task fields, per-joiner fields and the caller's own status,
 * each with a plain getter and setter. It declares no serialVersionUID, so the JVM derives one
 * from the class shape and any field or method change makes earlier serialized instances fail to
 * deserialize.
 */
package wxga.lanroren.cn.model;

import java.io.Serializable;

public class GamePlayItem implements Serializable
{
    private int    iPTRS; //任务制定人数
		/**
		 * No method here compares iCSRS or iJRBS with iPTRS; any such check lives with the caller.
		 */
		private int    iCSRS; //已邀请人数,用于判断是否已经制定任务
		private String sGNAME;//任务名称
		private int		 iGPID; //任务ID
		private String sICON; //任务ICON
		private int    iJRBS; //已加入人数,与制定人数比较用
		/**
		 * iJOIN is an int, so values other than 0 and 1 are stored unchecked.
		 */
		private int     iJOIN; //是否已经加入任务    0 未加入   1 已加入
		private int    iBSDF; //任务分数 
		private int    iJLJF; //自己的任务记录
		/**
		 * FQRBZ, SELF and isMyGame are primitive booleans that start false until set.
		 */
		private boolean   FQRBZ; //自己发起者标志   任务结束后，最高积分者为发起者
		private String  sKHNC; //任务加入者的昵称
		private String  sUID; 	 //任务加入者UID	
		private boolean SELF;		//是否为自己
		private int    iBSXM; //任务项目
		private int  iBSPM;  // 任务排名

  	private String PhotoID;  	 //任务加入者单独的PHOTOID
		private boolean   isMyGame;//是否有任务在进行中，挑战赛与任务二选一
		/**
		 * iBSZT accepts any int; the three states in its note are not enforced.
		 */
		private int 	iBSZT;   //任务状态 0  1  2
		

    public int getiPTRS() {
        return iPTRS;
    }

    public void setiPTRS(int iPTRS) {
        this.iPTRS = iPTRS;
    }

    public boolean getisMyGame() {
        return isMyGame;
    }

    public int getiBSZT() {
        return iBSZT;
    }

    public void setiBSZT(int iBSZT) {
        this.iBSZT = iBSZT;
    }

    public void setisMyGame(boolean isMyGame) {
        this.isMyGame = isMyGame;
    }

    public int getiBSXM() {
        return iBSXM;
    }

    public void setiBSXM(int iBSXM) {
        this.iBSXM = iBSXM;
    }

    public String getPhotoID() {
        return PhotoID;
    }

    /**
     * Assigns without this. because the parameter photoID differs from the field PhotoID only in
     * letter case.
     */
    public void setPhotoID(String photoID) {
        PhotoID = photoID;
    }

    public String getsKHNC() {
        return sKHNC;
    }

    public void setsKHNC(String sKHNC) {
        this.sKHNC = sKHNC;
    }

    public int getiBSDF() {
        return iBSDF;
    }

    public void setiBSDF(int iBSDF) {
        this.iBSDF = iBSDF;
    }

    public boolean getSELF() {
        return SELF;
    }

    public void setSELF(boolean SELF) {
        this.SELF = SELF;
    }

    public boolean getFQRBZ() {
        return FQRBZ;
    }

    public void setFQRBZ(boolean FQRBZ) {
        this.FQRBZ = FQRBZ;
    }

    public int getiJLJF() {
        return iJLJF;
    }

    public void setiJLJF(int iJLJF) {
        this.iJLJF = iJLJF;
    }

    public int getiBSPM() {
        return iBSPM;
    }

    public void setiBSPM(int iBSPM) {
        this.iBSPM = iBSPM;
    }




    public String getsUID() {
		return sUID;
	}
	public void setsUID(String sUID) {
		this.sUID = sUID;
	}
	public int getiGPID() {
		return iGPID;
	}
	public void setiGPID(int iGPID) {
		this.iGPID = iGPID;
	}
	public int getiJOIN() {
		return iJOIN;
	}
	public void setiJOIN(int iJOIN) {
		this.iJOIN = iJOIN;
	}
	public int getiCSRS() {
		return iCSRS;
	}
	public void setiCSRS(int iCSRS) {
		this.iCSRS = iCSRS;
	}
	public String getsGNAME() {
		return sGNAME;
	}
	public void setsGNAME(String sGNAME) {
		this.sGNAME = sGNAME;
	}
	public String getsICON() {
		return sICON;
	}
	public void setsICON(String sICON) {
		this.sICON = sICON;
	}
	public int getiJRBS() {
		return iJRBS;
	}
	public void setiJRBS(int iJRBS) {
		this.iJRBS = iJRBS;
	}
}
