// 离线公卫表单：把表单各项收集成 JSON，交给页面外的 App（JS 接口名 function）保存到本地数据库
function formData() {
    var data = {};
    var fields = document.getElementById('form').elements;
    for (var i = 0; i < fields.length; i++) {
        if (fields[i].name) data[fields[i].name] = fields[i].value;
    }
    return data;
}

function save() {
    var data = formData();
    var filled = false;
    var fields = document.getElementById('form').elements;
    for (var i = 0; i < fields.length; i++) {
        if (fields[i].tagName !== 'SELECT' && fields[i].value !== '') filled = true;
    }
    if (!filled) {
        alert('请先填写表单内容');
        return;
    }
    data.formName = document.title;
    window['function'].finishAndStartExeActivity(JSON.stringify(data));
}

function goBack() {
    window['function'].onBack();
}
