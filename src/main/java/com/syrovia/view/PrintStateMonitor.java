/*
 * Drives a print job through a state machine. print expands pages and copies into a flat list of
 * page indices and enters ps___checking, which connects to the current printer and moves to
 * printing once connected. Connection changes and printer progress arrive as main-looper Handler
 * messages and become events by adding fixed offsets. Printing sends one bitmap per list entry and
 * fetches the next one while the current one finishes. Failures end in ps___failed with a toast,
 * or in ps___retrying with a continue/cancel dialog. Subclasses supply bitmaps through getBitmap
 * and may override onFinished, onProgress and the two dialog switches.
 */
package com.syrovia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;

import app.printer.PrinterManager;
import com.syrovia.common.SortedArrayList;
import com.syrovia.common.StateMachine;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.printer.Printer;

public abstract class PrintStateMonitor extends StateMachine {
	/**
	 * Sent by the dialogs' cancel button and by states that end the job without a prompt;
	 * ps_printing, ps___checking and ps_finished react to it.
	 */
	protected static final int pe_cancel = 1;

	// 空闲状态
	protected static final int ps_idle = 0x0100_0000;

	/**
	 * Connection events are this base plus a Printer.ConnectionState ordinal, so Connected arrives
	 * as ps_idle + Connected.ordinal().
	 */
	protected static final int pe_curr_state_start = ps_idle;
	/**
	 * Printer progress events are this base plus the message's what code, so what 24 arrives as
	 * pe_print_progress_start + 24; numerically it equals ps_printing.
	 */
	protected static final int pe_print_progress_start = 0x0200_0000;
	/**
	 * Sent by the continue button of the failure dialog.
	 */
	protected static final int pe_print_continue = 0x0800_0000;

	/**
	 * Each sub-state adds its own offset in the third byte, so all of them stay below ps_finished.
	 */
	protected static final int ps_printing = 0x0200_0000;
	protected static final int ps___checking = ps_printing + 0x10000;
	protected static final int ps___reconnect = ps_printing + 0x20000;
	protected static final int ps___printing = ps_printing + 0x80000;
	protected static final int ps___retrying = ps_printing + 0xF0000;

	/**
	 * Success and failure sub-states follow the same offset pattern as the printing sub-states.
	 */
	protected static final int ps_finished = 0x0400_0000;
	protected static final int ps___success = ps_finished + 0x10000;
	protected static final int ps___failed = ps_finished + 0x20000;

	/**
	 * 取得打印指定页码的位图
	 *
	 * @param page 打印位图的页码
	 * @return 打印页码对应的位图
	 */
	public abstract Bitmap getBitmap(int page);

	/**
	 * 打印结束回调
	 *
	 * @param result 打印结果，为null表示成功
	 * @return true表示提示打印结果，false表示不提示并直接结束
	 */
	public boolean onFinished(Printer.PrintResult result) {
		// Also called with null from progress events when the progress dialog is disabled, so an
		// override may run more than once per job.
		return true;
	}

	/**
	 * 打印进度通知
	 *
	 * @param status    打印状态
	 * @param page      当前正在打印的页码
	 * @param copy      当前打印页码第几份副本
	 */
	public void onProgress(Printer.CopyStatus status, int page, int copy) {
	}

	/**
	 * 开始打印
	 *
	 * @param totalPages         总页数
	 * @param copies             打印份数
	 * @param collateCopies      逐份打印还是逐页打印
	 * @param printParams        打印参数
	 * @return true表示打印操作成功，false表示当前没有打印机
	 */
	public boolean print(int totalPages, int copies, boolean collateCopies, Bundle printParams) {
		// Passing null pages makes the private print expand totalPages and copies into the page
		// list.
		return print(null, totalPages, copies, collateCopies, printParams);
	}

	// 开始打印（参数：所有打印页列表，支持打印页码顺序乱序）
	public boolean print(SortedArrayList<Integer> printPages, Bundle printParams) {
		// With zero totals, printPages * printCopies is 0 and never matches a non-empty list, so
		// nextBitmap and onProgress index the given list directly.
		return print(printPages, 0, 0, false, printParams);
	}

	// 展示打印失败原因是否使用对话框方式
	public boolean enableShowFailedMessageDialog() {
		return true;
	}

	// 展示打印进度是否使用对话框方式
	public boolean enableShowProgressMessageDialog() {
		return true;
	}

	public PrintStateMonitor(Context context) {
		super("PrintStateMonitor");
		mContext = context;
	}

	protected final Context mContext;

	/**
	 * Flat list of page indices to send, with one entry per printed copy; each entry is passed to
	 * getBitmap.
	 */
	protected SortedArrayList<Integer> mPrintPages;
	/**
	 * Index into mPrintPages of the entry being printed. It is incremented on each success event,
	 * so after a continue, printing resumes at the first unfinished entry.
	 */
	protected int mPrintSuccessPageNo;
	/**
	 * Size of mPrintPages, copied when ps_printing handles its entry event.
	 */
	protected int mTotalPages;
	protected PrintProgressDialog mDialog;

	/**
	 * Original page and copy counts, both 0 when an explicit list was given; nextBitmap and
	 * onProgress use them to split an entry index into page and copy.
	 */
	protected int printPages;
	protected int printCopies;
	protected boolean collateCopies;
	protected Bundle printParams;
	/**
	 * Bitmap of the entry currently being sent. It is recycled when replaced, or when ps_finished
	 * is entered with a sender.
	 */
	protected Bitmap printBitmap;

	/**
	 * Returns false without touching any state when no printer is selected; otherwise it stores
	 * the job and starts at ps___checking.
	 */
	private boolean print(SortedArrayList<Integer> printPages, int totalPages, int copies, boolean collateCopies, Bundle printParams) {
		if (PrinterManager.getCurrentPrinter() == null) {
			return false;
		}

		if (printParams == null) {
			printParams = new Bundle();
		}

		// 份数已展开到打印页列表中，每页只打印一份
        printParams.putInt("PRINT_COPIES", 1);

		// A null or empty list is replaced by the expansion of totalPages and copies; for example,
		// 2 pages and 3 copies, not collated, gives [0,0,0,1,1,1].
		mPrintPages = SortedArrayList.isEmpty(printPages) ? getPrintPageList(totalPages, copies, collateCopies) : printPages;

        this.printPages = totalPages;
        this.printCopies = copies;
        this.collateCopies = collateCopies;
        this.printParams = printParams;

		changeState(ps___checking);
		return true;
	}

	@Override
	public int stateEvent(int state, int event, int arg, Object sender) {
		switch (state) {
            // Registers both message handlers on the event marked as entry, and removes them and
            // the dialog on the one marked as leaving. Connection and progress messages are
            // therefore routed here only while registered.
            case ps_printing:
				if (event == pe_cancel) {
					changeState(ps___failed, 0, Printer.PrintResult.Cancelled);
					return 1;
				}

				switch (event) {
					case 2130706673: { // 进入状态
						PrinterManager.infoMessages.register(currStateHandler);
						PrinterManager.connectMessages.register(printProgressHandler);
						// Counters are reset here, after print has already filled mPrintPages.
						mTotalPages = mPrintPages.size();
						mPrintSuccessPageNo = 0;
					}
					break;

					case 2130706674: { // 离开状态
						PrinterManager.connectMessages.unregister(printProgressHandler);
						PrinterManager.infoMessages.unregister(currStateHandler);

						if (mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
						}
					}
					break;

					default:
						break;
				}
				break;

			case ps___checking: {
				// Cancelling while connecting also drops the Bluetooth connection.
				if (event == pe_cancel) {
					changeState(ps___failed, 0, Printer.PrintResult.Cancelled);
					BluetoothPrinter.getInstance().disconnect();
					return 1;
				}

				switch (event) {
					case 2130706673: { // 进入状态
						mDialog = getPrintProgressDialog(mContext, R.string.dzp_printer_state_connecting);
						// The connection result comes back through currStateHandler as a
						// connection event; the 10 second timer turns silence into a Timeout
						// failure.
						PrinterManager.connectWithMode(PrinterManager.getCurrentPrinter(), PrinterManager.ConnectMode.Refresh);
                        startTick0(10 * 1000);
					}
					break;

					case 2130706674: { // 离开状态
						stopTick0();
					}
					break;

                    case 2130706675: { // 计时器超时
                        changeState(ps___failed, 0, Printer.PrintResult.Timeout);
                        return 1;
                    }

                    default:
						// Connected goes straight to printing, while Disconnected or Connecting
						// switches to ps___reconnect, which waits longer.
						if (event == (pe_curr_state_start + Printer.ConnectionState.Connected.ordinal())) {
							changeState(ps___printing);
							return 1;
						} else if (event == (pe_curr_state_start + Printer.ConnectionState.Disconnected.ordinal()) || event == (pe_curr_state_start + Printer.ConnectionState.Connecting.ordinal())) {
							changeState(ps___reconnect);
							return 1;
						}
						break;
				}
			}
			break;

			case ps___reconnect: {
				// Entry, leaving and timeout are handled in this switch; connection events fall
				// through to the checks below because the switch has no default.
				switch (event) {
					case 2130706673: { // 进入状态
                        mDialog.setMessage(ResourceUtils.getString(R.string.dzp_printer_state_connecting));
                        startTick0(35 * 1000);
                    }
                    break;

					case 2130706674: { // 离开状态
                        stopTick0();
                    }
                    break;

					case 2130706675: { // 计时器超时
                        changeState(ps___failed, 0, Printer.PrintResult.Timeout);
                        return 1;
                    }
				}

				// Here a Disconnected event ends the job with that result instead of waiting
				// further.
				if (event == (pe_curr_state_start + Printer.ConnectionState.Connected.ordinal())) {
					changeState(ps___printing);
					return 1;
				} else if (event == (pe_curr_state_start + Printer.ConnectionState.Disconnected.ordinal())) {
					changeState(ps___failed, 0, Printer.PrintResult.Disconnected);
					return 1;
				}
			}
			break;

			case ps___printing: {
				switch (event) {
					case 2130706673: { // 进入状态
                        mDialog.setMessage(ResourceUtils.getString(R.string.dzp_message_printer_connect_success));
						// Fetches the entry at mPrintSuccessPageNo, which after a continue is the
						// first unfinished one; a null bitmap fails the job with Other.
						printBitmap = getBitmap(mPrintPages.get(mPrintSuccessPageNo));
                        if (printBitmap == null) {
                            changeState(ps___failed, 0, Printer.PrintResult.Other);
                        } else {
                            BluetoothPrinter.getInstance().printBitmapNow(printBitmap, printParams);
                        }
                        break;
					}

                    case pe_print_progress_start + 22: { // 开始复印
						onProgress(Printer.CopyStatus.StartCopy);

						// With the dialog enabled, it shows the entry number and the total, for
						// example 2 of 6 while index 1 prints. Otherwise the dialog is dismissed
						// only when onFinished(null) returns false.
						if (enableShowProgressMessageDialog()) {
							mDialog.setProgress(mPrintSuccessPageNo + 1, mTotalPages);
						} else if (!enableShowProgressMessageDialog() && !onFinished(null)) {
							mDialog.dismiss();
						}
						return 1;
					}

					case pe_print_progress_start + 23: { // 打印数据发送结束
						// Once a page's data is sent and more entries remain, the next bitmap is
						// sent right away, without waiting for the success event.
						if (isLastPage()) {
							onProgress(Printer.CopyStatus.DataEnded);
						} else {
							Bitmap nextBitmap = nextBitmap();
							if (nextBitmap != null) {
								BluetoothPrinter.getInstance().printBitmapNow(nextBitmap, printParams);
							}

							onProgress(Printer.CopyStatus.DataEnded);

							// The previous bitmap is recycled only after the new one has been
							// handed over, and only if a different object was returned.
							if (nextBitmap != printBitmap) {
								if (printBitmap != null) {
									printBitmap.recycle();
								}
								printBitmap = nextBitmap;
							}
						}
						return 1;
					}

                    case pe_print_progress_start + 24: { // 打印成功
						onProgress(Printer.CopyStatus.Success);

						// 打印完成了最后的打印
						if (isLastPage()) {
							changeState(ps___success, 0, ResourceUtils.getFormattedString(R.string.dzp_message_print_success, mTotalPages));
						} else if (printBitmap == null) {
							changeState(ps___failed, 0, Printer.PrintResult.Other);
						} else {
							if (enableShowProgressMessageDialog()) {
								mDialog.setProgress(mPrintSuccessPageNo + 1, mTotalPages);
							} else if (!enableShowProgressMessageDialog() && !onFinished(null)) {
								mDialog.dismiss();
							}
						}

						// Incremented after the checks above, so isLastPage and the progress
						// numbers refer to the entry that just finished.
						mPrintSuccessPageNo++;
						return 1;
					}

					case pe_print_progress_start + 25: { // 打印失败
						onProgress(Printer.CopyStatus.Failed);
						// Disconnected, Timeout and Cancelled end the job, while any other result
						// goes to ps___retrying via onGetPrintFailReason.
						if (sender instanceof Printer.PrintResult) {
							Printer.PrintResult pr = (Printer.PrintResult) sender;
							onGetPrintFailReason(0, pr);
						}
						return 1;
					}

					default:
						// A disconnect during printing fails with Other rather than Disconnected.
						if (event == (pe_curr_state_start + Printer.ConnectionState.Disconnected.ordinal())) {
							onProgress(Printer.CopyStatus.Failed);
							changeState(ps___failed, 0, Printer.PrintResult.Other);
							return 1;
						}
						break;
				}
			}
			break;

			// 打印出错了（会出现一个错误对话框提示用户当前打印失败，让用户选择取消打印或继续打印）
			// 继续打印，则会跳转到连接打印机
			case ps___retrying: {
				switch (event) {
					case 2130706674: { // 离开状态
						if (mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
						}
					}
					break;

					case 2130706673: { // 进入状态
						if (sender instanceof Printer.PrintResult) {
							Printer.PrintResult pr = (Printer.PrintResult) sender;
							// 有些原因不需要弹出错误提示，就直接取消打印
							if (onFinished(pr) && enableShowFailedMessageDialog()) {
								if (mDialog != null) {
									mDialog.dismiss();
									mDialog = null;
								}
								// The progress dialog is replaced by one with continue and cancel
								// buttons, showing the failure text.
								mDialog = getContinueCancelDialog(mContext, getShownFailReason(pr));
							} else {
								treatEvent(pe_cancel);
							}
						} else {
                            // Without a PrintResult sender, the job is reported as failed and
                            // cancelled.
                            onProgress(Printer.CopyStatus.Failed);
							onFinished(Printer.PrintResult.Cancelled);
                            treatEvent(pe_cancel);
						}
					}
					break;

					case pe_print_continue: {
						// Continue reconnects through ps___checking only while entries remain.
						if (mPrintSuccessPageNo < mTotalPages) {
							changeState(ps___checking);
						}
					}
					break;
				}
			}
			break;

			case ps_finished: {
				// Cancel here moves the machine back to ps_idle.
				if (event == pe_cancel) {
					changeState(ps_idle);
					return 1;
				}

				switch (event) {
					case 2130706673: { // 进入状态
						BluetoothPrinter.getInstance().finishPrint(256);
						// The bitmap and params are released only when the state is entered with a
						// non-null sender; success passes its formatted message and failures pass
						// a PrintResult.
						if (sender != null) {
							printParams = null;
							if (printBitmap != null) {
								printBitmap.recycle();
								printBitmap = null;
							}
						}
					}
					break;

					case 2130706674: { // 离开状态
						if (mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
						}
					}
					break;
				}
			}
			break;

			case ps___success: {
				switch (event) {
					case 2130706673: { // 进入状态
						// 成功的话显示提示消息
						if (onFinished(null)) {
                            ToastUtils.showResId(R.string.dzp_title_print_state_success);
						} else {
							treatEvent(pe_cancel);
						}
					}
					break;
				}
			}
			break;

			case ps___failed: {
				switch (event) {
					case 2130706673: { // 进入状态
						if (sender instanceof Printer.PrintResult) {
							Printer.PrintResult pr = (Printer.PrintResult) sender;
							// Shows the reason as a toast when onFinished accepts it and the
							// failure dialog option is on; otherwise a cancel event is sent.
							if (onFinished(pr) && enableShowFailedMessageDialog()) {
								ToastUtils.showTextAnywhere(getShownFailReason(pr));
							} else {
								treatEvent(pe_cancel);
							}
						} else {
                            onProgress(Printer.CopyStatus.Failed);
                            onFinished(Printer.PrintResult.Cancelled);
                            treatEvent(pe_cancel);
						}
					}
					break;
				}
			}
			break;
		}
		return 0;
	}

	/**
	 * Results without a case, such as Other, get the general failure message.
	 */
	public static int getFailReasonResId(Printer.PrintResult pr) {
		switch (pr) {
			case Disconnected:
				return R.string.dzp_message_printer_connect_failed;

			case Timeout:
				return R.string.dzp_message_printer_connect_timeout;

			case Cancelled:
				return R.string.dzp_message_print_failed_cancelled;

			case IsPrinting:
				return R.string.dzp_message_print_failed_isprinting;

			case IsRotating:
				return R.string.dzp_message_print_failed_isrotating;

			case VolTooLow:
				return R.string.dzp_message_print_failed_voltoolow;

			case VolTooHigh:
				return R.string.dzp_message_print_failed_voltoohigh;

			case TphNotFound:
				return R.string.dzp_message_print_failed_tphnotfound;

			case TphTooHot:
				return R.string.dzp_message_print_failed_tphtoohot;

			case TphTooCold:
				return R.string.dzp_message_print_failed_tphtoocold;

			case TphOpened:
				return R.string.dzp_message_print_failed_ribbon_can_opened;

			case LabelCanOpend:
				return R.string.dzp_message_print_failed_label_can_opend;

			case CoverOpened:
				return R.string.dzp_message_print_failed_cover_opened;

			case No_Paper:
				return R.string.dzp_message_print_failed_no_paper;

			case No_Ribbon:
				return R.string.dzp_message_print_failed_no_ribbon;

			case Unmatched_Ribbon:
				return R.string.dzp_message_print_failed_unmatched_ribbon;

			case Usedup_Ribbon:
				return R.string.dzp_message_print_failed_usedup_ribbon;

			case Usedup_Ribbon2:
				return R.string.dzp_message_print_failed_usedup_ribbon2;

			default:
				break;
		}
		return R.string.dzp_message_print_failed_general;
	}

	public static String getShownFailReason(Printer.PrintResult pr) {
		// With no current printer, the text is returned unchanged.
		String rs = ResourceUtils.getString(getFailReasonResId(pr));
		DzPrinterInfo pi = PrinterManager.getCurrentPrinter();
		if (pi == null) {
			return rs;
		}

		// 设备类型为3的打印机，把错误提示中的“碳”字换成“色”
        if (pi.mDeviceType == 3) {
            if (StringUtils.containsSafe(rs, "碳")) {
                rs = rs.replace("碳", "色");
            }
        }

		return rs;
	}

	/**
	 * newState is passed through as changeState's extra argument; the only caller gives 0.
	 */
	private void onGetPrintFailReason(int newState, Printer.PrintResult pr) {
		if (pr == null) {
			return;
		}

		switch (pr) {
			case Disconnected:
			case Timeout:
			case Cancelled:
				changeState(ps___failed, newState, pr);
				break;

			default:
				changeState(ps___retrying, newState, pr);
				break;
		}
	}

    /**
     * 取得按逐页/逐份方式展开后的打印页列表
     *
     * @param totalPages         打印总页数
     * @param copies             打印总份数
     * @param collateCopies      逐份打印还是逐页打印
	 * @return 按复印页顺序组织的页列表（复印多少份就有多少个页码相同的页码位图）
     */
    public static SortedArrayList<Integer> getPrintPageList(int totalPages, int copies, boolean collateCopies) {
        return getPrintPageList(null, 0, totalPages, copies, collateCopies);
    }

	/**
	 * With a given list, its entries are repeated rather than indices; for example, [5,9] with 2
	 * copies, collated, gives [5,9,5,9]. startPage and totalPages are then ignored.
	 */
	public static SortedArrayList<Integer> getPrintPageList(SortedArrayList<Integer> printPages, int startPage, int totalPages, int copies, boolean collateCopies) {
		SortedArrayList<Integer> allPages = new SortedArrayList<>();
		if (SortedArrayList.isEmpty(printPages)) {
			printPages = new SortedArrayList<>();
			for (int i = 0; i < totalPages; i++) {
				printPages.add(startPage++);
			}
		}

		int pages = printPages.size();

		// The outer loop runs once per copy when collating and once per page otherwise; 2 pages
		// and 3 copies, collated, gives [0,1,0,1,0,1].
		int p = collateCopies ? copies : pages;
		int c = collateCopies ? pages : copies;

		// 逐页复印：p=pages，c=copies
		// 逐份复印：p=copies, c=pages
		for (int i = 0; i < p; i++) {
			for (int j = 0; j < c; j++) {
				allPages.add(printPages.get(collateCopies ? j : i));
			}
		}
		return allPages;
	}

	// 判断是否到了最后一页了
	public boolean isLastPage() {
		// With 6 entries this holds from index 5 on; it also holds for an empty job.
		return (mPrintSuccessPageNo + 1) >= mTotalPages;
	}

	// 取得下一个打印位图
	public Bitmap nextBitmap() {
		if (SortedArrayList.isEmpty(mPrintPages)) {
			return null;
		}

		final int nextPrintPage = mPrintSuccessPageNo + 1;
		// A list of exactly pages times copies entries is treated as a plain expansion, and the
		// next index is mapped back to a page. For 2 pages and 3 copies, entry 4 gives page 0
		// collated (4 % 2) or page 1 uncollated (4 / 3).
		if ((mPrintPages.size() == (printPages * printCopies))) {
			int index = 0;
			if (nextPrintPage > 0) {
				if (collateCopies) {
					index = (nextPrintPage % printPages);
				} else {
					index = (nextPrintPage / printCopies);
				}
			}

			if (index >= printPages) {
				return null;
			}

			return getBitmap(index);
		}

		// Otherwise the next list entry itself is the page passed to getBitmap, and past the end
		// null is returned.
		if (nextPrintPage < mPrintPages.size()) {
			return getBitmap(mPrintPages.get(nextPrintPage));
		}
		return null;
	}

	// 根据已打印成功的页数通知打印进度
	public void onProgress(Printer.CopyStatus status) {
		if (SortedArrayList.isEmpty(mPrintPages)) {
			return;
		}

		// Splits mPrintSuccessPageNo the same way nextBitmap does; for 2 pages and 3 copies, entry
		// 4 is copy 2, page 0 collated, or copy 1, page 1 uncollated.
		if (mPrintPages.size() == (printPages * printCopies)) {
			int page = 0;
			int copy = 0;
			if (mPrintSuccessPageNo > 0) {
				if (collateCopies) {
					copy = (mPrintSuccessPageNo / printPages);
					page = (mPrintSuccessPageNo % printPages);
				} else {
					copy = (mPrintSuccessPageNo % printCopies);
					page = (mPrintSuccessPageNo / printCopies);
				}
			}
			onProgress(status, page, copy);
		} else if (mPrintSuccessPageNo < mPrintPages.size()) {
			// For an explicit list, the entry is reported as the page with copy 0.
			onProgress(status, mPrintPages.get(mPrintSuccessPageNo), 0);
		}
	}

	View.OnClickListener errorDialogCancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onErrorDialogCancelBtnClick();
		}
	};
	public void onErrorDialogCancelBtnClick() {
		treatEvent(pe_cancel);
	}

	View.OnClickListener errorDialogContinueListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onErrorDialogContinueBtnClick();
			// After the continue event is handled, the message is switched back from the error red
			// to the normal color.
			if (mDialog != null) {
				mDialog.setMessageColor(ResourceUtils.getColor(R.color.iOS_dark_color));
			}
		}
	};
	public void onErrorDialogContinueBtnClick() {
		treatEvent(pe_print_continue);
	}

    // 重连进度获取
    Handler currStateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Runs on the main looper, so the state machine receives connection events on the main
            // thread; arg2 is added to pe_curr_state_start to form the event.
            switch (msg.what) {
                case 12: // 连接状态变化，arg2为新的连接状态
                    treatEvent((pe_curr_state_start + msg.arg2), 0, msg.obj);
                    break;

                case 14: { // 该消息视为已连接
                    treatEvent((pe_curr_state_start + Printer.ConnectionState.Connected.ordinal()), 0, msg.obj);
                }
                break;
            }
        }
    };

	Handler printProgressHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(@NonNull Message msg) {
			// Every progress message becomes pe_print_progress_start plus its what code, with arg1
			// and obj passed along; codes that ps___printing has no case for are ignored there.
			treatEvent((pe_print_progress_start + msg.what), msg.arg1, msg.obj);
		}
	};

	// 取得打印失败后的继续/取消对话框
	public PrintProgressDialog getContinueCancelDialog(Context context, Object message) {
		// Shown at once; cancel sends pe_cancel and continue sends pe_print_continue, and outside
		// touches do not close it.
		PrintProgressDialog dialog = new PrintProgressDialog(context, message);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessageColor(ResourceUtils.getColor(R.color.iOS_image_red));
		dialog.setNegativeButton(R.string.DzCommon_cancel, errorDialogCancelListener);
		dialog.setNegativeColor(ResourceUtils.getColor(R.color.iOS_gray_color));
		dialog.setPositiveButton(R.string.DzCommon_str_continue, errorDialogContinueListener);
		dialog.setPositiveColor(ResourceUtils.getColor(R.color.iOS_dark_color));
		dialog.show();
		return dialog;
	}

	// 取得打印进度对话框
	public PrintProgressDialog getPrintProgressDialog(Context context, Object message) {
		PrintProgressDialog dialog = new PrintProgressDialog(context, message);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessageColor(ResourceUtils.getColor(R.color.iOS_dark_color));
		dialog.setNegativeButton(R.string.DzCommon_cancel, errorDialogCancelListener);
		dialog.setNegativeColor(ResourceUtils.getColor(R.color.iOS_gray_color));
		// No positive button is shown, so cancel, which sends pe_cancel, is the only action.
		dialog.setPositiveButton(null, null);
		dialog.show();
		return dialog;
	}
}
