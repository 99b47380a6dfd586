/* Page side of cn.lanroren.control.BridgeWebView: callHandler(name, data, callback) sends the call to
   the Java object AndroidBridge; Java answers through _handleResponse(callbackId, answer). */
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var callbacks = {};
    var nextId = 1;

    function callHandler(handlerName, data, callback) {
        var callbackId = '';
        if (typeof callback === 'function') {
            callbackId = 'cb_' + (nextId++) + '_' + new Date().getTime();
            callbacks[callbackId] = callback;
        }
        if (data === undefined || data === null) {
            data = '';
        } else if (typeof data !== 'string') {
            data = JSON.stringify(data);
        }
        AndroidBridge.send(handlerName || '', data, callbackId);
    }

    window.WebViewJavascriptBridge = {
        init: function () {},
        callHandler: callHandler,
        send: function (data, callback) {
            callHandler('', data, callback);
        },
        _handleResponse: function (callbackId, answer) {
            var callback = callbacks[callbackId];
            if (callback) {
                delete callbacks[callbackId];
                callback(answer);
            }
        }
    };
    var event = document.createEvent('Events');
    event.initEvent('WebViewJavascriptBridgeReady');
    document.dispatchEvent(event);
})();
